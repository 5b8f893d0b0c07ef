/*
 * Validates the numerator and denominator entered in FractionDialog. When 1 <= numerator <=
 * denominator, it stores their quotient rounded to seven decimals as the dialog's fraction and
 * closes the dialog with result true.
 */
package appmain;

import javax.swing.JOptionPane;

final class FractionConfirmListener implements java.awt.event.ActionListener
{
  private FractionDialog dialog = null;

  FractionConfirmListener(FractionDialog dialog)
  {
    super();
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e)
  {
    FractionDialog _dialog = dialog;
    // An empty field counts as 0, which the range check below rejects.
    double numerator = dialog.numeratorField.getDecimalValue() != null ? dialog.numeratorField.getDecimalValue().doubleValue() : 0;
    double denominator = _dialog.denominatorField.getDecimalValue() != null ? _dialog.denominatorField.getDecimalValue().doubleValue() : 0;
    if (numerator < 1 || denominator < 1 || numerator > denominator)
    {
      AppSettings.showMessageDefault("Valori frazione non validi.", JOptionPane.ERROR_MESSAGE);
      _dialog.numeratorField.requestFocus();
    }
    else
    {
      // e.g. 2 / 3 scaled by 10000000 gives 6666666.67, which rounds to 6666667, so fraction
      // becomes 0.6666667.
      _dialog.fraction = Math.round(numerator / denominator * 10000000) /
        10000000d;
      _dialog.result = true;
      _dialog.setVisible(false);
    }
  }
}
