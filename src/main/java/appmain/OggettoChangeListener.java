/*
 * Calls onOggettoChanged on the ActPanel given at construction for every action event, ignoring
 * the event's contents.
 */
package appmain;

final class OggettoChangeListener implements java.awt.event.ActionListener {
  private ActPanel parent = null;

  OggettoChangeListener(ActPanel parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    parent.onOggettoChanged();
  }
}
