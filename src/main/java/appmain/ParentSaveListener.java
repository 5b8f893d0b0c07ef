package appmain;

final class ParentSaveListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  ParentSaveListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onOpenSelectedPdf(parent, e);
  }
}
