package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionPanelListener4 implements ActionListener
{
  private DepositPanel owner;

  ActionPanelListener4(DepositPanel owner)
  {
    this.owner=owner;
  }// end  ActionPanelListener4 -costruttore
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleOpen(owner, e);
  }// end of actionPerformed() - ActionPanelListeners4
  
}// end of ActionPanelListener4 - class
