package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class DebugPathListener implements ActionListener
{
   private FormPanel form = null;

   DebugPathListener(FormPanel envelopeForm)
   {
      this.form = envelopeForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      form.showDebugPath(e);
   }
}
