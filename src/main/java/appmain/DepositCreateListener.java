/*
 * Forwards every action event to handleCreateBusta on the DepositPanel given at construction, so
 * the panel holds all the logic.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DepositCreateListener implements ActionListener
{
  private DepositPanel owner;

  DepositCreateListener(DepositPanel owner)
  {
    this.owner=owner;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.handleCreateBusta(e);
  }
  
}
