package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnvelopeFormActionForwarder
  implements ActionListener
{
  EnvelopeFormActionForwarder(EnvelopeForm owner)
  {
    this.owner = owner;
  }
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    EnvelopeForm.access$1300(owner, e);
  }
  private EnvelopeForm owner;
}
