package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OwnerActionForwarderFive implements ActionListener
{
  private AttachmentDialog owner = null;

  OwnerActionForwarderFive(AttachmentDialog owner)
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
