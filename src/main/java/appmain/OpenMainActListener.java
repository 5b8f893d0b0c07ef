/*
 * Forwards each action event, with its owning ParentDialog, to the static
 * ParentDialog.onOpenMainAct handler.
 */
package appmain;

final class OpenMainActListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  OpenMainActListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onOpenMainAct(parent, e);
  }
}
