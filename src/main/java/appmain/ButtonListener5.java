package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class ButtonListener5 implements ActionListener
{
   private FormPanel form = null;

   ButtonListener5(FormPanel envelopeForm)
   {
      form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      form.chooseOggetto(e);
   }
}
