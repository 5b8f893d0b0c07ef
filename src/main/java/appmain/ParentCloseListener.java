package appmain;

final class ParentCloseListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  ParentCloseListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onOpenMainAct(parent, e);
  }
}
