/*
 * Forwards every action event it receives to onInfoButton on the MainMenuPanel given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InfoButtonListener implements ActionListener {
	private MainMenuPanel owner = null;

	InfoButtonListener(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.onInfoButton(ev);
	}
}
