package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionPanelListener6 implements ActionListener
{
  private DepositPanel owner;

  ActionPanelListener6(DepositPanel owner)
  {
    this.owner=owner;
  }// end of ActionPanelListener6 - costruttore
  
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleMenu(owner, e);
  }// end of actionPerformed() - ActionPanelListener6
  
}//..end of listener ActionPanelListener6
