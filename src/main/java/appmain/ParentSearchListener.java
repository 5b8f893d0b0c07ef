package appmain;

final class ParentSearchListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  ParentSearchListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onOpenSelectedPdf(parent, e);
  }
}
