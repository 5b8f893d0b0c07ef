package appmain;

import app.widgets.ResizablePanel;

// dati di supporto associati a un elemento del form
public final class CheckEntry
{
   public ChoicePanel component = null;
   public boolean resolved = false;
   public ResizablePanel type = null;
   public ResizablePanel[] typeChoices = null;

   public CheckEntry(FormPanel form)
   {
   }
}
