/*
 * Runs the same next-match search as the Enter key listener when the search button is clicked. It
 * starts after the current selection, wraps to the top, and selects and scrolls to the match. If
 * nothing matches, the list is left unchanged.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.DefaultListModel;

final class SearchListFindListener implements ActionListener {
	
	private SearchListDialog dialog=null;
	
  SearchListFindListener(SearchListDialog dialog) {
  	this.dialog=dialog;
  }

	@SuppressWarnings("unchecked")
	@Override
  public final void actionPerformed(ActionEvent e) {
  	SearchListDialog dialog=this.dialog;
    int selectedIndex=dialog.resultList.getSelectedIndex()+1;
    selectedIndex=SearchListDialog.findItemIndex(dialog.searchField.getText(),0,selectedIndex,(DefaultListModel<String>)dialog.resultList.getModel());
    if(selectedIndex>=0) {
      dialog.resultList.setSelectedIndex(selectedIndex);
      dialog.resultList.scrollRectToVisible(dialog.resultList.getCellBounds(selectedIndex,selectedIndex));
    }
	}

}
