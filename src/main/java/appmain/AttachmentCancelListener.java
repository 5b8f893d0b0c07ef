/*
 * Calls cancel on the AttachmentDialog given at construction each time the bound control fires an
 * action.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AttachmentCancelListener implements ActionListener
{
  private AttachmentDialog owner = null;

  AttachmentCancelListener(AttachmentDialog owner)
  //---------------------------------------------
  {
    super();
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.cancel();
  }
}
