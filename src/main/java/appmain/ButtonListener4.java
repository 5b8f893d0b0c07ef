package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// listener che inoltra l'evento del pulsante al form
final class ButtonListener4 implements ActionListener
{
   private final FormPanel form;

   ButtonListener4(FormPanel esInputForm)
   {
      this.form = esInputForm;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      form.updateNameColor(e);
   }
}
