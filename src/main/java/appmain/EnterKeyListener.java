/*
 * Runs ActPanel.searchAtti when Enter is pressed in the component this listener is attached to;
 * other keys are ignored.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listener delle pressione del tasto "Enter" di ricerca atti
 */
public final class EnterKeyListener extends KeyAdapter
{
  private ActPanel owner;
  
  public EnterKeyListener(ActPanel owner)
  {
    super();  
    this.owner=owner;
  }
  
  @Override
  public final void keyPressed(KeyEvent e)
  {
    if(e.getKeyCode()==KeyEvent.VK_ENTER)
    {
      // The synthetic event carries btCercaAtti as its source, with id 0 and no command string.
      ActPanel.searchAtti(owner, new ActionEvent(owner.btCercaAtti, 0, null));
    }
  }
  
}
