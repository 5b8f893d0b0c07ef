/*
 * Click listener for the Cancel button that passes the event and its owner panel to WizardPanel's
 * static cancel handler.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WizardCancelListener implements ActionListener {
  WizardCancelListener(WizardPanel owner) {
    super();
    owner_ = owner;
  }
  private WizardPanel owner_;
  public final void actionPerformed(ActionEvent e) {
    WizardPanel.cancelButtonPressed(owner_, e);
  }
}
