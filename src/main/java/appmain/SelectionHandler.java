/*
 * Reads the ListItem at the lowest selected row of the owner's step list and passes its step index
 * to the owner.
 */
package appmain;

import javax.swing.DefaultListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionHandler implements ListSelectionListener {
  SelectionHandler(WizardPanel owner) {
    super();
    owner_ = owner;
  }
  private WizardPanel owner_;
  public final void valueChanged(ListSelectionEvent evt) {
    // goes to the selected step if it is enabled, otherwise refreshes the list
    int index = -1;
    ListSelectionModel model = (ListSelectionModel)evt.getSource();
    int idx = model.getMinSelectionIndex();
    // An empty selection reports -1 and is ignored.
    if (idx < 0) {
      return;
    }
    // The step list must use a DefaultListModel of ListItem entries.
    DefaultListModel lmodel = (DefaultListModel)owner_.stepList.getModel();
    ListItem item = (ListItem)lmodel.getElementAt(idx);
    index = item.index;
    // Negative step indexes are ignored.
    if (index >= 0) {
      if (item.enabled) {
        owner_.goToStep(index);
        return;
      }
      owner_.refreshList();
    }
  } 
}
