package appmain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WizardDialogCloseListener extends WindowAdapter {
	private WizardDialogPanel wizardPanel = null;

	WizardDialogCloseListener(WizardDialogPanel wizardPanel) {
		this.wizardPanel = wizardPanel;
	}

        @Override
	public void windowClosing(WindowEvent e) {
		wizardPanel.onClose();
	}
}
