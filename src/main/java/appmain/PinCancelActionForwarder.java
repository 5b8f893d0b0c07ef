/*
 * Forwards the PIN dialog's cancel button action to the dialog's cancel method; the event itself
 * is not passed on.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PinCancelActionForwarder
  implements ActionListener
{
  PinCancelActionForwarder(PinDialog owner)
  {
    this.owner = owner;
  }
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.cancel();
  }
  private PinDialog owner;
}
