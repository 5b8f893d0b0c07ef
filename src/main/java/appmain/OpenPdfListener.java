/*
 * Forwards each action event, with its owning ParentDialog, to the static
 * ParentDialog.onOpenSelectedPdf handler.
 */
package appmain;

final class OpenPdfListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  OpenPdfListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onOpenSelectedPdf(parent, e);
  }
}
