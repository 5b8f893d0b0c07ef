/*
 * Sends the Esci button of AttestConfAutoDialog to its cancel(), which asks for confirmation first
 * when modified is set.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener implements ActionListener
{		
  private AttestConfAutoDialog dialog;

  CancelButtonListener(AttestConfAutoDialog dialog)
  {
    this.dialog=dialog;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    dialog.cancel();
  }
  
}
