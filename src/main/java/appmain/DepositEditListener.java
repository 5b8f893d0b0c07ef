package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DepositEditListener implements ActionListener
{
  private DepositPanel owner;

  DepositEditListener(DepositPanel owner)
  {
    this.owner=owner;
  }// end of DepositEditListener - costruttore

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleEdit(owner, e);
  }// end of actionPerformed() - DepositEditListener

}// end of DepositEditListener
