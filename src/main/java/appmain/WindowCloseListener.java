/*
 * Routes the window close button to the dialog's cancel, which decides whether to hide it;
 * cancelKeyBlocked is not consulted here.
 */
package appmain;

final class WindowCloseListener extends java.awt.event.WindowAdapter
{
  private BaseDialog dialog = null;

  WindowCloseListener(BaseDialog dialog)
  {
    super();
    this.dialog = dialog;
  }

  @Override
  public final void windowClosing(java.awt.event.WindowEvent e)
  {
    dialog.cancel();
  }
}
