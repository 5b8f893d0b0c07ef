/*
 * Runs the dialog's cancel on Esc unless cancelKeyBlocked is set; the flag is read again at each
 * key press.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EscapeKeyListener implements ActionListener
{
  private BaseDialog dialog = null;

  EscapeKeyListener(BaseDialog dialog)
  {
    super();
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    if (!dialog.cancelKeyBlocked)
      dialog.cancel();
  }
}
