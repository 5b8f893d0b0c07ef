package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchOggettoListener implements ActionListener 
{
  private ActPanel owner;

  SearchOggettoListener(ActPanel owner)
  {
    this.owner=owner;
  }// ..end  SearchOggettoListener

    /**
     * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) 
    {
      ActPanel.searchOggetto(owner,e);

    }// ..end of actionPerformed() - SearchOggettoListener
    
}//..end of listener SearchOggettoListener
