package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class SelectRecipientListener implements ActionListener
{
   private FormPanel form = null;

   SelectRecipientListener(FormPanel envelopeForm)
   {
      this.form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      form.selectRecipient(e);
   }
}
