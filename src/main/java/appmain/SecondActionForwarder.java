package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SecondActionForwarder implements ActionListener {
  SecondActionForwarder(WizardPanel owner) {
    super();
    owner_ = owner;
  }
  private WizardPanel owner_;
  public final void actionPerformed(ActionEvent e) {
    WizardPanel.nextButtonPressed(owner_, e);
  }
}
