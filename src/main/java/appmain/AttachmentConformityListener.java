/*
 * Forwards each action event to AttachmentDialog.conformityChanged, together with the dialog given
 * at construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AttachmentConformityListener implements ActionListener
{
  private AttachmentDialog owner = null;

  AttachmentConformityListener(AttachmentDialog owner)
  //-----------------------------------------------
  {
    super();
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    AttachmentDialog.conformityChanged(this.owner, e);
  }
}
