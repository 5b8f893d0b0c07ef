package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class ButtonListener4 implements ActionListener
{
   private final EnvelopeForm form;

   ButtonListener4(EnvelopeForm esInputForm)
   {
      this.form = esInputForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      EnvelopeForm.button4ActionPerformed(form, e);
   }
}
