package appmain;

final class ParentClearListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  ParentClearListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onEditDepositNote(parent, e);
  }
}
