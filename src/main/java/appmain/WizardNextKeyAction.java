/*
 * Keyboard action for Next that acts only when the Next button is visible and enabled. It moves
 * focus to the button, then runs the click handler with a null event.
 */
package appmain;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class WizardNextKeyAction extends AbstractAction {
  WizardNextKeyAction(WizardPanel owner) {
    super();
    owner_ = owner;
  }
  private WizardPanel owner_;
  public final void actionPerformed(ActionEvent e) {
    if (owner_.getNextButton().isVisible() && owner_.getNextButton().isEnabled()) {
      owner_.getNextButton().requestFocusInWindow();
      WizardPanel.nextButtonPressed(owner_, null);
    }
  }
}
