/*
 * Forwards an action event to the options dialog's cancel method; the event itself is dropped and
 * not passed on.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OptionsDialogSecondaryActionForwarder
  implements ActionListener
{
  OptionsDialogSecondaryActionForwarder(OptionsDialog owner)
  {
    this.owner = owner;
  }
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.cancel();
  }
  private OptionsDialog owner;
}
