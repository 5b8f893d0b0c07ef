package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class ButtonListener2 implements ActionListener
{
   private FormPanel form = null;

   ButtonListener2(FormPanel envelopeForm)
   {
      this.form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      form.updateComboTooltip(e);
   }
}
