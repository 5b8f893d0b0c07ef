package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class ComboTooltipListener implements ActionListener
{
   private FormPanel form = null;

   ComboTooltipListener(FormPanel envelopeForm)
   {
      this.form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      form.updateComboTooltip(e);
   }
}
