/*
 * Copies the list's selected row into selectedIndex. With no selection it returns early and the
 * dialog stays open; otherwise it sets result and hides the dialog.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchListOkListener implements ActionListener {

	private SearchListDialog dialog=null;
	
  SearchListOkListener(SearchListDialog dialog) {
  	this.dialog=dialog;
  }

	@Override
	@SuppressWarnings("synthetic-access")
  public final void actionPerformed(ActionEvent e) {
  	SearchListDialog dialog=this.dialog;
    dialog.selectedIndex=dialog.resultList.getSelectedIndex();
    if(dialog.selectedIndex<0) {
      return;
    }
    dialog.result=true;
    dialog.setVisible(false);
	}

}
