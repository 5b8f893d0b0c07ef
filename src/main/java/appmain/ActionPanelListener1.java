package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionPanelListener1 implements ActionListener
{
  private DepositPanel owner;

  ActionPanelListener1(DepositPanel owner)
  {
    this.owner=owner;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.onEditAction(e);
  }
  
}
