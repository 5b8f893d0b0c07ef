package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DepositOtherItemListener implements ActionListener
{
  private DepositPanel owner;

  DepositOtherItemListener(DepositPanel owner)
  {
    this.owner=owner;
  }// end of DepositOtherItemListener - costruttore
  
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleMenu(owner, e);
  }// end of actionPerformed() - DepositOtherItemListener
  
}// end of DepositOtherItemListener
