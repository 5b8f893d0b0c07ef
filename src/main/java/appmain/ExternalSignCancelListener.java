/*
 * Calls the ExternalSignDialog's own cancel on each action, which deletes exported files and
 * closes the dialog with result false.
 */
package appmain;

final class ExternalSignCancelListener implements java.awt.event.ActionListener
{
  private ExternalSignDialog dialog = null;

  ExternalSignCancelListener(ExternalSignDialog dialog)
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
