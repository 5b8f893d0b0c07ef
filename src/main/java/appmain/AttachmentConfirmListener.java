/*
 * Forwards each action event to AttachmentDialog.confirm, together with the dialog given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AttachmentConfirmListener implements ActionListener
{
  private AttachmentDialog owner = null;

  AttachmentConfirmListener(AttachmentDialog owner)
  //-----------------------------------------------
  {
    super();
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    AttachmentDialog.confirm(this.owner, e);
  }
}
