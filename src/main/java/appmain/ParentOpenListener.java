package appmain;

final class ParentOpenListener implements java.awt.event.ActionListener {
  private ParentDialog parent = null;

  ParentOpenListener(ParentDialog parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e) {
    ParentDialog.onSignEverything(parent, e);
  }
}
