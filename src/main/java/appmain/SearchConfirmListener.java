package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchConfirmListener implements ActionListener
{
   private SearchResultsDialog dialog;

   SearchConfirmListener(SearchResultsDialog dialog)
   {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e)
   {
      SearchResultsDialog.confirm(dialog, e);
   }
}
