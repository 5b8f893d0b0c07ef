/*
 * Calls onAttoSelected on its ActPanel for every selection change, including events while the
 * selection is still adjusting.
 */
package appmain;

final class SelectionListener implements javax.swing.event.ListSelectionListener {
  private ActPanel parent = null;

  SelectionListener(ActPanel parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void valueChanged(javax.swing.event.ListSelectionEvent e) {
    parent.onAttoSelected();
  }
}
