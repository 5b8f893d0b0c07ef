package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActPanelAction5Listener implements ActionListener 
{
  private ActPanel owner;

  ActPanelAction5Listener(ActPanel owner)
  {
    this.owner=owner;
  }// ..end  ActPanelAction5Listener

    /**
     * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) 
    {	
      ActPanel.reloadAtto(owner,e);

    }// ..end of actionPerformed() - ActPanelAction5Listener
    
}//..end of listener ActPanelAction5Listener
