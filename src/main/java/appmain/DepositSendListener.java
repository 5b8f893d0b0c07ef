package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DepositSendListener implements ActionListener
{
  private DepositPanel owner;

  DepositSendListener(DepositPanel owner)
  {
    this.owner=owner;
  }// end of DepositSendListener - costruttore
  
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleSend(owner, e);
  }// end of actionPerformed() - DepositSendListener
  
}//..end of listener DepositSendListener
