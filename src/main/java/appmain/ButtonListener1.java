package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class ButtonListener1 implements ActionListener
{
   private EnvelopeForm form = null;

   ButtonListener1(EnvelopeForm envelopeForm)
   {
      this.form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      EnvelopeForm.button1ActionPerformed(form, e);
   }
}
