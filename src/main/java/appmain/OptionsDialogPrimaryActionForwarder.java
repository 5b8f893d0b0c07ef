/*
 * Forwards an action event, including the event object itself, to the options dialog's confirm
 * method.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OptionsDialogPrimaryActionForwarder
  implements ActionListener
{
  OptionsDialogPrimaryActionForwarder(OptionsDialog owner)
  {
    this.owner = owner;
  }
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.confirm(e);
  }
  private OptionsDialog owner;
}
