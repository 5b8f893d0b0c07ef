/*
 * Click listener for the Back button that passes the event and its owner panel to WizardPanel's
 * static back handler.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WizardBackListener implements ActionListener {
  WizardBackListener(WizardPanel owner) {
    super();
    owner_ = owner;
  }
  private WizardPanel owner_;
  public final void actionPerformed(ActionEvent e) {
    WizardPanel.backButtonPressed(owner_, e);
  }
}
