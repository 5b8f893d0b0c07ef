/*
 * Cancels the FractionDialog on each action, leaving its fraction as passed in and its result
 * false.
 */
package appmain;

final class FractionCancelListener implements java.awt.event.ActionListener
{
  private FractionDialog dialog = null;

  FractionCancelListener(FractionDialog dialog)
  {
    super();
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e)
  {
    dialog.cancel();
  }
}
