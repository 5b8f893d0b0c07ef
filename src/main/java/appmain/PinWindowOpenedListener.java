/*
 * Moves keyboard focus to the PIN field when the dialog first opens, so the user can start typing
 * at once.
 */
package appmain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PinWindowOpenedListener
  extends WindowAdapter
{
  PinWindowOpenedListener(PinDialog owner)
  {
    this.owner = owner;
  }
  @Override
  public final void windowOpened(WindowEvent e)
  {
    owner.pinField.requestFocus();
  }
  private PinDialog owner;
}
