/*
 * Forwards each action event, with its owning ParentDialog, to the static
 * ParentDialog.onEditDepositNote handler.
 */
package appmain;

final class EditDepositNoteListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  EditDepositNoteListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onEditDepositNote(parent, e);
  }
}
