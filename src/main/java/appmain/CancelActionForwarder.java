/*
 * Routes a button's action event to the signature-area dialog's cancel method; the event itself is
 * not passed on.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionForwarder
  implements ActionListener
{
  CancelActionForwarder(SignatureAreaDialog owner)
  {
    this.owner = owner;
  }
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.cancel();
  }
  private SignatureAreaDialog owner;
}
