package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseSchemaRootListener implements ActionListener 
{
  private ActPanel owner;

  BrowseSchemaRootListener(ActPanel owner)
  {
    this.owner=owner;
  }// ..end  BrowseSchemaRootListener

    /**
     * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) 
    {
      ActPanel.browseSchemaRoot(owner,e);
    
    }// ..end of actionPerformed() - BrowseSchemaRootListener
    
}//..end of listener BrowseSchemaRootListener
