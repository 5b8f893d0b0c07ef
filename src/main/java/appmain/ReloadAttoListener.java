package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadAttoListener implements ActionListener 
{
  private ActPanel owner;

  ReloadAttoListener(ActPanel owner)
  {
    this.owner=owner;
  }// ..end  ReloadAttoListener

    /**
     * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) 
    {	
      ActPanel.reloadAtto(owner,e);

    }// ..end of actionPerformed() - ReloadAttoListener
    
}//..end of listener ReloadAttoListener
