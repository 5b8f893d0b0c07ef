package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DepositOpenItemListener implements ActionListener
{
  private DepositPanel owner;

  DepositOpenItemListener(DepositPanel owner)
  {
    this.owner=owner;
  }// end  DepositOpenItemListener -costruttore
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleOpen(owner, e);
  }// end of actionPerformed() - DepositOpenItemListener
  
}// end of DepositOpenItemListener - class
