package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionPanelListener7 implements ActionListener
{
  private DepositPanel owner;

  ActionPanelListener7(DepositPanel owner)
  {
    this.owner=owner;
  }// end of ActionPanelListener7 - costruttore
  
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleMenu(owner, e);
  }// end of actionPerformed() - ActionPanelListener7
  
}// end of ActionPanelListener7
