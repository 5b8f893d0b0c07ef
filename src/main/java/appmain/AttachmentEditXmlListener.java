/*
 * Calls editXmlDetails on the AttachmentDialog given at construction each time the bound control
 * fires.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AttachmentEditXmlListener implements ActionListener
{
  private AttachmentDialog owner = null;

  AttachmentEditXmlListener(AttachmentDialog owner)
  //-----------------------------------------------
  {
    super();
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    owner.editXmlDetails();
  }
}
