/*
 * Forwards each action event to AttachmentDialog.browseFiles, together with the dialog given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AttachmentBrowseListener implements ActionListener
{
  private AttachmentDialog owner = null;

  AttachmentBrowseListener(AttachmentDialog owner)
  //----------------------------------------------
  {
    super();
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    AttachmentDialog.browseFiles(this.owner, e);
  }
}
