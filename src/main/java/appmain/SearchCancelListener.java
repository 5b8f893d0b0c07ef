package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchCancelListener implements ActionListener
{
   private SearchResultsDialog dialog;

   SearchCancelListener(SearchResultsDialog dialog)
   {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      dialog.cancel();
   }
}
