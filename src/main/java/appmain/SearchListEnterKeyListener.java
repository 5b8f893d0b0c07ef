/*
 * Runs a next-match search when Enter is pressed in the search field. The search starts one row
 * after the current selection, so repeated presses step through the matches. With no selection,
 * getSelectedIndex gives -1 and the search starts at row 0. If nothing matches, the selection
 * stays as it was.
 */
package appmain;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.DefaultListModel;

public final class SearchListEnterKeyListener extends KeyAdapter {

	private SearchListDialog dialog=null;
	
	public SearchListEnterKeyListener(SearchListDialog dialog) {
		super();
  	this.dialog=dialog;
	}
	
	@Override
	@SuppressWarnings("unchecked")
  public final void keyPressed(KeyEvent e) {
  	if(e.getKeyCode()==KeyEvent.VK_ENTER) {
    	SearchListDialog dialog=this.dialog;
      int selectedIndex=dialog.resultList.getSelectedIndex()+1;
      selectedIndex=SearchListDialog.findItemIndex(dialog.searchField.getText(),0,selectedIndex,(DefaultListModel<String>)dialog.resultList.getModel());
      if(selectedIndex>=0) {
        dialog.resultList.setSelectedIndex(selectedIndex);
        dialog.resultList.scrollRectToVisible(dialog.resultList.getCellBounds(selectedIndex,selectedIndex));
      }
  	}
	}

}
