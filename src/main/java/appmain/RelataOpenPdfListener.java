/*
 * Passes each action event and its ParentDialog to ParentDialog.onOpenSelectedPdf, the handler
 * OpenPdfListener also uses.
 */
package appmain;

final class RelataOpenPdfListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  RelataOpenPdfListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onOpenSelectedPdf(parent, e);
  }
}
