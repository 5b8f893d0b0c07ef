/*
 * Keyboard action for Cancel that acts only when the Cancel button is visible and enabled. It
 * moves focus to the button, then runs the click handler with a null event.
 */
package appmain;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class WizardCancelKeyAction extends AbstractAction {
  WizardCancelKeyAction(WizardPanel owner) {
    super();
    owner_ = owner;
  }
  private WizardPanel owner_;
  public final void actionPerformed(ActionEvent e) {
    if (owner_.getCancelButton().isVisible() && owner_.getCancelButton().isEnabled()) {
      owner_.getCancelButton().requestFocusInWindow();
      WizardPanel.cancelButtonPressed(owner_, null);
    }
  }
}
