/*
 * Dialog for entering a share as numerator / denominator. It converts the incoming fraction into
 * the two fields, FractionConfirmListener validates them and writes the quotient back to fraction,
 * and cancelling leaves fraction as passed in with result false. Callers read fraction after
 * display returns true.
 */
package appmain;

import java.awt.Dimension;

import app.widgets.NumericField;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

/**
 * Form per l'impostazione di una quota come frazione.
 */
public final class FractionDialog extends BaseDialog
{
  /**
   * Package-private so FractionConfirmListener can read the entered values.
   */
  NumericField numeratorField = null;
  NumericField denominatorField = null;
  private TaggedLabel slashLabel = null;
  private SizedButton confirmButton = null;
  private SizedButton cancelButton = null;
  /**
   * Valore corrente in output
   */
  public double fraction = 0d;

  /*
   * Costruttore default
   */
  public FractionDialog(double fraction)
  {
    super();
    this.fraction = fraction;
    setModalityType(BaseDialog.DEFAULT_MODALITY_TYPE);
    jbInit();
  }

  /**
   * Costruttore
   */
  public FractionDialog(java.awt.Dialog parent, double fraction)
  {
    super(parent, true);
    this.fraction = fraction;
    jbInit();
  }

  private SizedButton getConfirmButton()
  {
    if (confirmButton == null)
    {
      confirmButton = new SizedButton();
      try
      {
        confirmButton.setName("btConferma");
        confirmButton.setText("Conferma");
        confirmButton.setBounds(40, 100, 110, 28);
        confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
        confirmButton.addActionListener(new FractionConfirmListener(this));
      }
      catch (Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return confirmButton;
  }

  private SizedButton getCancelButton()
  {
    if (cancelButton == null)
    {
      cancelButton = new SizedButton();
      try
      {
        cancelButton.setName("btAnnulla");
        cancelButton.setText("Annulla");
        // Same row as the confirm button, 20 pixels to its right: x = 40 + 110 + 20 = 170.
        cancelButton.setBounds(getConfirmButton().getX() +
                               getConfirmButton().getWidth() + 20,
                               getConfirmButton().getY(), 110, 28);
        cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
        // Uses the base cancel; hasChanges is never set in this dialog, so no confirmation is
        // asked, and since cancelKeyBlocked stays false, Esc cancels too.
        cancelButton.addActionListener(new FractionCancelListener(this));
      }
      catch (Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return cancelButton;
  }

  /**
   * Creazione del form
   */
  private void jbInit()
  {
    try
    {
      setName("esFormDlgFrazioneQuota");
      setSize(new Dimension(350, 180));
      setResizable(false);
      setTitle("Quota");

      // Null layout: all positions below are absolute.
      getContentPane().setLayout(null);
      TaggedLabel lbMsg = AppSettings.createLabel("lbMsg",
        "<html>Impostare il numeratore ed il denominatore " +
        "della frazione per il calcolo della quota (es. 1 / 3)</html>", 20, 5, 300);
      lbMsg.setBounds(20, 5, 300, 40);
      getContentPane().add(lbMsg);

      numeratorField = new NumericField(0, 0, '.', ',', 1, 0);
      numeratorField.setName("edNumeratore");
      numeratorField.setFont(new java.awt.Font(AppSettings.defaultFontName,
        java.awt.Font.PLAIN, AppSettings.fontSize));
      numeratorField.setBounds(40, 50, 50, AppSettings.rowHeight);
      numeratorField.getAccessibleContext().setAccessibleDescription(
        "Numeratore");
      getContentPane().add(numeratorField);

      // The slash sits 5 pixels after the numerator field (x = 95) and the denominator 15 pixels
      // after it (x = 105), both on the numerator's row.
      slashLabel = AppSettings.createLabel("lbFrazione", "/",
        numeratorField.getX() + numeratorField.getWidth() + 5,
        numeratorField.getY(), 20);
      slashLabel.setFont(new java.awt.Font(AppSettings.defaultFontName,
        java.awt.Font.PLAIN, 18));
      getContentPane().add(slashLabel);

      denominatorField = new NumericField(0, 0, '.', ',', 1, 0);
      denominatorField.setName("edDenominatore");
      denominatorField.setFont(new java.awt.Font(AppSettings.defaultFontName,
        java.awt.Font.PLAIN, AppSettings.fontSize));
      denominatorField.setBounds(numeratorField.getX() +
                                 numeratorField.getWidth() +
                                 15, numeratorField.getY(),
                                 numeratorField.getWidth(),
                                 AppSettings.rowHeight);
      denominatorField.getAccessibleContext().setAccessibleDescription(
        "Denominatore");
      getContentPane().add(denominatorField);

      // inizializza la frazione
      int[] nd = new int[2];
      // toFraction fills nd with a numerator and denominator for the incoming fraction, which
      // become the initial field values.
      AppSettings.toFraction(fraction, nd);
      int numerator = nd[0];
      int denominator = nd[1];
      numeratorField.setLongValue(numerator);
      denominatorField.setLongValue(denominator);

      getContentPane().add(getConfirmButton());
      getContentPane().add(getCancelButton());
    }
    catch (Throwable t)
    {
      AppSettings.logAndShowException(t);
    }
  }
}
