package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionPanelListener2 implements ActionListener
{
  private DepositPanel owner;

  ActionPanelListener2(DepositPanel owner)
  {
    this.owner=owner;
  }// end ActionPanelListener2 - costruttore
  
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleSaveBusta(owner, e);
  }// end of actionPerformed() - ActionPanelListener2
  
  
}// end of ActionPanelListener2 - class
