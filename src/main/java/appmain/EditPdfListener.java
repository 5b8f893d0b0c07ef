/*
 * Passes each action event and its ParentDialog to ParentDialog.onEditDepositNote, the same
 * handler EditDepositNoteListener uses.
 */
package appmain;

final class EditPdfListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  EditPdfListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onEditDepositNote(parent, e);
  }
}
