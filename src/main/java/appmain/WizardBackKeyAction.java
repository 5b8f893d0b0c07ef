/*
 * Keyboard action for Back that acts only when the Back button is visible and enabled. It moves
 * focus to the button, then runs the click handler with a null event.
 */
package appmain;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class WizardBackKeyAction extends AbstractAction {
  WizardBackKeyAction(WizardPanel owner) {
    super();
    owner_ = owner;
  }
  private WizardPanel owner_;
  public final void actionPerformed(ActionEvent e) {
    if (owner_.getBackButton().isVisible() && owner_.getBackButton().isEnabled()) {
      owner_.getBackButton().requestFocusInWindow();
      WizardPanel.backButtonPressed(owner_, null);
    }
  }
}
