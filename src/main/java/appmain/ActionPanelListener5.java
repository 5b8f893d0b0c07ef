package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionPanelListener5 implements ActionListener
{
  private DepositPanel owner;

  ActionPanelListener5(DepositPanel owner)
  {
    this.owner=owner;
  }// end of ActionPanelListener5 - costruttore
  
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleSend(owner, e);
  }// end of actionPerformed() - ActionPanelListener5
  
}//..end of listener ActionPanelListener5
