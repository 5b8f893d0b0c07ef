package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActPanelAction4Listener implements ActionListener 
{
  private ActPanel owner;

  ActPanelAction4Listener(ActPanel owner)
  {
    this.owner=owner;
  }// ..end  ActPanelAction4Listener

    /**
     * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) 
    {
      ActPanel.searchOggetto(owner,e);

    }// ..end of actionPerformed() - ActPanelAction4Listener
    
}//..end of listener ActPanelAction4Listener
