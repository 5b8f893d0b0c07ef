package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class ButtonListener2 implements ActionListener
{
   private EnvelopeForm form = null;

   ButtonListener2(EnvelopeForm envelopeForm)
   {
      this.form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      EnvelopeForm.button2ActionPerformed(form, e);
   }
}
