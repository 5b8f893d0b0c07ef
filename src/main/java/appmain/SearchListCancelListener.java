/*
 * Routes a click on the search dialog's cancel button to that dialog's cancel method.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchListCancelListener implements ActionListener {

	private SearchListDialog dialog=null;
	
  SearchListCancelListener(SearchListDialog dialog) {
  	this.dialog=dialog;
  }

	@Override
	@SuppressWarnings("synthetic-access")
  public final void actionPerformed(ActionEvent e) {
		dialog.cancel();
	}

}
