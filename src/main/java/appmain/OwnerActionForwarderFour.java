package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OwnerActionForwarderFour implements ActionListener
{
  private AttachmentDialog owner = null;

  OwnerActionForwarderFour(AttachmentDialog owner)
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
