package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class ChooseOggettoListener implements ActionListener
{
   private FormPanel form = null;

   ChooseOggettoListener(FormPanel envelopeForm)
   {
      form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      form.chooseOggetto(e);
   }
}
