/*
 * Forwards each action event to AttachmentDialog.typeChanged, together with the dialog given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AttachmentTypeListener implements ActionListener
{
  private AttachmentDialog owner = null;

  AttachmentTypeListener(AttachmentDialog owner)
  //---------------------------------------------
  {
    super();
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    AttachmentDialog.typeChanged(this.owner, e);
  }
}
