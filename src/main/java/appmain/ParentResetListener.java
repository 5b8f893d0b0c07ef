package appmain;

final class ParentResetListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  ParentResetListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onEditDepositNote(parent, e);
  }
}
