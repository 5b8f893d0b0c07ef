/*
 * Forwards every action event it receives to onUpdateActsButton on the MainMenuPanel given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateActsButtonListener implements ActionListener {
	private MainMenuPanel owner = null;

	UpdateActsButtonListener(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.onUpdateActsButton(ev);
	}
}
