package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class ButtonListener7 implements ActionListener
{
   private EnvelopeForm form = null;

   ButtonListener7(EnvelopeForm envelopeForm)
   {
      this.form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      EnvelopeForm.button7ActionPerformed(form, e);
   }
}
