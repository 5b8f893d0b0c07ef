package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionPanelListener8 implements ActionListener
{
  private DepositPanel owner;

  ActionPanelListener8(DepositPanel owner)
  {
    this.owner=owner;
  }// end of ActionPanelListener8 - costruttore

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleEdit(owner, e);
  }// end of actionPerformed() - ActionPanelListener8

}// end of ActionPanelListener8
