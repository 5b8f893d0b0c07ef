/*
 * Forwards each action event, with its owning ParentDialog, to the static
 * ParentDialog.onViewSelectedPdf handler.
 */
package appmain;

final class ViewPdfListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  ViewPdfListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onViewSelectedPdf(parent, e);
  }
}
