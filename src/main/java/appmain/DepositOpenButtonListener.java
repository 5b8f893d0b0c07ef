package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DepositOpenButtonListener implements ActionListener
{
  private DepositPanel owner;

  DepositOpenButtonListener(DepositPanel owner)
  {
    this.owner=owner;
  }// end  DepositOpenButtonListener -costruttore
  
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleOpen(owner, e);
  }// end of actionPerformed() - DepositOpenButtonListener
  
  
}// end of DepositOpenButtonListener - class
