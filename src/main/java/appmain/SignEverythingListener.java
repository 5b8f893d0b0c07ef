/*
 * Forwards each action event, with its owning ParentDialog, to the static
 * ParentDialog.onSignEverything handler.
 */
package appmain;

final class SignEverythingListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  SignEverythingListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onSignEverything(parent, e);
  }
}
