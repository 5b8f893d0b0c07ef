package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LicenseButtonListener implements ActionListener {
  LicenseButtonListener(AboutDialog owner) {
    super();
    owner_= owner;
  }
  private AboutDialog owner_;
  public final void actionPerformed(ActionEvent e) {
    owner_.showLicense(e);
  }
}
