/*
 * Forwards every action event it receives to onSettingsButton on the MainMenuPanel given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsButtonListener implements ActionListener {
	private MainMenuPanel owner = null;

	SettingsButtonListener(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.onSettingsButton(ev);
	}
}
