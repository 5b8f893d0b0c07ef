/*
 * Click listener for the Next button that passes the event and its owner panel to WizardPanel's
 * static next handler.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WizardNextListener implements ActionListener {
  WizardNextListener(WizardPanel owner) {
    super();
    owner_ = owner;
  }
  private WizardPanel owner_;
  public final void actionPerformed(ActionEvent e) {
    WizardPanel.nextButtonPressed(owner_, e);
  }
}
