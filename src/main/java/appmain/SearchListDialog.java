/*
 * Shows a list of items in a modal dialog with a search box, so the user can find and pick one
 * row. The constructor copies the items from startIndex onward into the list model as strings, so
 * list index i matches items index i + startIndex. Pressing Enter in the search field or clicking
 * the search button both call findItemIndex, starting after the current selection. layoutContent
 * sets the initial selection. The confirm listener stores the chosen list index in selectedIndex.
 */
package appmain;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import app.widgets.LimitedTextField;
import app.widgets.SizedButton;
import app.widgets.StyledScrollPane;
import app.widgets.TaggedLabel;

public final class SearchListDialog extends BaseDialog {

  JList resultList=null;
  private TaggedLabel searchLabel=null;
  LimitedTextField searchField=null;
  private SizedButton searchButton=null;
  private TaggedLabel countLabel=null;
  private SizedButton confirmButton=null;
  private SizedButton cancelButton=null;

  private Vector items=null;
  private int startIndex=0;
  /**
   * A list index, not an items index; -1 means no choice, and layoutContent changes it to 0 when
   * the list has rows.
   */
  public int selectedIndex=-1;

	public SearchListDialog(Vector items, int startIndex, int selectedIndex) {
		this(null,items,1,selectedIndex); // the given start index is not used: the first item is always skipped
	}
	
  public SearchListDialog(Dialog owner, Vector items, int startIndex, int selectedIndex) {
    super(owner,true);

    this.items=items;
    this.startIndex=startIndex;
    this.selectedIndex=selectedIndex;

    try {
      
      setName("esFormSearchInList");
	    setSize(new Dimension(760, 580));
    	setResizable(false);
    	setTitle("Cerca");
    	getContentPane().setLayout(null);

      searchLabel=AppSettings.createLabel("lbCerca","Cerca",20,10,60);
      getContentPane().add(searchLabel);
      searchField=new LimitedTextField();
      searchField.setName("edCerca");
      searchField.setBounds(80,searchLabel.getY(),300,AppSettings.rowHeight);
      searchField.addKeyListener(new SearchListEnterKeyListener(this));
      searchLabel.setLabelFor(searchField);
      getContentPane().add(searchField);
      searchButton=new SizedButton();
      searchButton.setName("btCerca");
      searchButton.setText("Cerca");
      searchButton.setBounds(410,searchField.getY()-2,110,28);
      searchButton.addActionListener(new SearchListFindListener(this));
      getContentPane().add(searchButton);
      
      // The list area is the width minus 40 and the height minus 120 (720x460), leaving a bottom
      // strip for the count label and buttons.
      resultList=createResultList(getContentPane(),"",20,40,getWidth()-40,(getHeight()-40-80));
      getContentPane().add(getConfirmButton());
      getContentPane().add(getCancelButton());
      // Placed just under the list: 40 + 580 - 120 + 10 = 510.
      countLabel=AppSettings.createLabel("lbNumRec","n. righe: 0",30,40+getHeight()-40-80+10,100);
      getContentPane().add(countLabel);
      
      @SuppressWarnings("unchecked")
			DefaultListModel<String> model=(DefaultListModel<String>)resultList.getModel();
	    model.clear();
	    // Only each item's toString is stored, so the model holds strings rather than the original
	    // objects.
	    for(int i=this.startIndex;i<this.items.size();i++) {
	      model.addElement(this.items.elementAt(i).toString());
	    }
	    if(countLabel!=null) {
	      countLabel.setText("n. righe: "+(new Integer(model.size())).toString());
	    }
    	
    }
    catch(Throwable e) {
		AppSettings.logAndShowException(e);
    }

  }

  /**
   * Builds a single-selection vertical list on a new DefaultListModel, wraps it in a scroll pane
   * and adds only the pane to the container. It returns null if an exception occurs before the
   * list is created.
   */
  private static JList createResultList(Container container, String name, int x, int y, int width, int height) {

    JList result=null;
    
    try {
      DefaultListModel<String> model=new DefaultListModel<String>();
      result=new JList<String>(model);
      result.setName(name);
      result.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      result.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      result.setLayoutOrientation(JList.VERTICAL);
      result.setVisibleRowCount(-1);
      StyledScrollPane scroll=new StyledScrollPane(result,true);
      scroll.setBounds(20,40,width,height);
      container.add(scroll);
    }
    catch(Throwable e) {
  		AppSettings.logAndShowException(e);
    }

    return result;

  }

  private SizedButton getConfirmButton() {

    if(confirmButton==null) {
      confirmButton=new SizedButton();
      try {
        confirmButton.setName("btConferma");
        confirmButton.setText("Conferma");
        // Sits at y = 580 - 65 = 515; the cancel button copies this y.
        confirmButton.setBounds(460,getHeight()-40-25,110,28);
        confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
        confirmButton.addActionListener(new SearchListOkListener(this));
      }
      catch(Throwable e) {
  		AppSettings.logAndShowException(e);
      }
    }

    return confirmButton;

  }

  private SizedButton getCancelButton() {

    if(cancelButton==null) {
      cancelButton=new SizedButton();
      try {
        cancelButton.setName("btAnnulla");
        cancelButton.setText("Annulla");
        cancelButton.setBounds(600,getConfirmButton().getY(),110,28);
        cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
        cancelButton.addActionListener(new SearchListCancelListener(this));
      }
      catch(Throwable e) {
  		AppSettings.logAndShowException(e);
      }
    }

    return cancelButton;

  }

  /**
   * Does a case-insensitive substring search from startIndex to the end. If nothing matches and
   * the search did not start at 0, it rescans from the top so the search wraps around. It returns
   * -1 for a null or blank query or when no row matches. For example, with rows Rome, Milan, Roma
   * and the query "ROM", starting at 1 gives 2, while starting at 3 is reset to 0 and gives 0.
   */
  public static int findItemIndex(String search, int allCriteriaIndex, int startIndex, DefaultListModel<String> model) {

    int result=-1;

    if(search==null) {
      return -1;
    }

    search=search.trim().toLowerCase();
    if(search.length()==0) {
      return -1;
    }

    if(startIndex<0) {
    	startIndex=0;
    }

    // A start past the end, as when the last row was selected and the caller adds 1, restarts the
    // search from the top.
    if(startIndex>=model.size()) {
    	startIndex=0;
    }

    for(int i=startIndex;i<model.size();i++) {
      String item=model.elementAt(i).toString();
      if(item!=null && item.toLowerCase().indexOf(search)>=0) {
        result=i;
        break;
      }
    }

    // Rows from startIndex onward have already failed, so only earlier rows can match in this
    // pass.
    if(result<0 && startIndex>0) {
      for(int i=0;i<model.size();i++) {
        String item=model.elementAt(i).toString();
        if(item!=null && item.toLowerCase().indexOf(search)>=0) {
          result=i;
          break;
        }
      }
    }

    return result;

  }

	@Override
	protected final void layoutContent() {
    
    DefaultListModel<String> model=(DefaultListModel<String>)resultList.getModel();
    
    if(model.getSize()>0) {
      if(selectedIndex<0) {
      	selectedIndex=0;
      }              
      resultList.setSelectedIndex(selectedIndex);
      resultList.scrollRectToVisible(resultList.getCellBounds(selectedIndex,selectedIndex));
    }
    else {
      getConfirmButton().setEnabled(false);
    }
    
	}
	
}
