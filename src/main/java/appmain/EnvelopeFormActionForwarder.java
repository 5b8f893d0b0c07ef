/*
 * Passes an action event, unchanged, to the form panel's editText method so that the panel handles
 * the text edit itself.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnvelopeFormActionForwarder
  implements ActionListener
{
  EnvelopeFormActionForwarder(FormPanel owner)
  {
    this.owner = owner;
  }
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    owner.editText(e);
  }
  private FormPanel owner;
}
