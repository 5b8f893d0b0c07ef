package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActPanelAction6Listener implements ActionListener 
{
  private ActPanel owner;

  ActPanelAction6Listener(ActPanel owner)
  {
    this.owner=owner;
  }// ..end  ActPanelAction6Listener

    /**
     * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) 
    {
      ActPanel.browseSchemaRoot(owner,e);
    
    }// ..end of actionPerformed() - ActPanelAction6Listener
    
}//..end of listener ActPanelAction6Listener
