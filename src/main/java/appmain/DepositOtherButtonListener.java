package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DepositOtherButtonListener implements ActionListener
{
  private DepositPanel owner;

  DepositOtherButtonListener(DepositPanel owner)
  {
    this.owner=owner;
  }// end of DepositOtherButtonListener - costruttore
  
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleMenu(owner, e);
  }// end of actionPerformed() - DepositOtherButtonListener
  
}//..end of listener DepositOtherButtonListener
