package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class RegistryActionForwarder implements ActionListener
{
   private FormPanel form = null;

   RegistryActionForwarder(FormPanel envelopeForm)
   {
      this.form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      form.selectRecipient(e);
   }
}
