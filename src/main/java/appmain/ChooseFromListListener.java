package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class ChooseFromListListener implements ActionListener
{
   private FormPanel form = null;

   ChooseFromListListener(FormPanel envelopeForm)
   {
      this.form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      form.chooseFromList(e);
   }
}
