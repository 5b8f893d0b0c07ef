package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DepositSaveListener implements ActionListener
{
  private DepositPanel owner;

  DepositSaveListener(DepositPanel owner)
  {
    this.owner=owner;
  }// end DepositSaveListener - costruttore
  
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    DepositPanel.handleSaveBusta(owner, e);
  }// end of actionPerformed() - DepositSaveListener
  
  
}// end of DepositSaveListener - class
