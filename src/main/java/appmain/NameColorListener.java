package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class NameColorListener implements ActionListener
{
   private final FormPanel form;

   NameColorListener(FormPanel esInputForm)
   {
      this.form = esInputForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      form.updateNameColor(e);
   }
}
