/*
 * Forwards every action event it receives to onUpdateOfficesButton on the MainMenuPanel given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateOfficesButtonListener implements ActionListener {
	private MainMenuPanel owner = null;

	UpdateOfficesButtonListener(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.onUpdateOfficesButton(ev);
	}
}
