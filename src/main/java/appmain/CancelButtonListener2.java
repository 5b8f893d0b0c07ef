package appmain;

final class CancelButtonListener2 implements java.awt.event.ActionListener
{
  private ExternalSignDialog dialog = null;

  CancelButtonListener2(ExternalSignDialog dialog)
  {
    super();
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(java.awt.event.ActionEvent e)
  {
    dialog.cancel();
  }
}
