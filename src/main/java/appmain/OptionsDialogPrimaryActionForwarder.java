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
    OptionsDialog.access$500(owner, e);
  }
  private OptionsDialog owner;
}
