/*
 * Forwards every action event it receives to onUpdatePdfModelsButton on the MainMenuPanel given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdatePdfModelsButtonListener implements ActionListener {
	private MainMenuPanel owner = null;

	UpdatePdfModelsButtonListener(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.onUpdatePdfModelsButton(ev);
	}
}
