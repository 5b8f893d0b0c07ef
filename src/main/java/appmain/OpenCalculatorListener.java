package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class OpenCalculatorListener implements ActionListener
{
   private FormPanel form = null;

   OpenCalculatorListener(FormPanel envelopeForm)
   {
      this.form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      form.openCalculator(e);
   }
}
