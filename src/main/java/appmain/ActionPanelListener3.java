package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionPanelListener3 implements ActionListener
{
  private DepositPanel owner;

  ActionPanelListener3(DepositPanel owner)
  {
    this.owner=owner;
  }// end  ActionPanelListener3 -costruttore
  
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleOpen(owner, e);
  }// end of actionPerformed() - ActionPanelListeners3
  
  
}// end of ActionPanelListener3 - class
