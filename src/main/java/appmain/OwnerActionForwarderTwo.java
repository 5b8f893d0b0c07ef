package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OwnerActionForwarderTwo implements ActionListener
{
  private AttachmentDialog owner = null;

  OwnerActionForwarderTwo(AttachmentDialog owner)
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
