/*
 * Forwards every action event it receives to onCheckUpdatesButton on the MainMenuPanel given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CheckUpdatesButtonListener implements ActionListener {
	private MainMenuPanel owner = null;

	CheckUpdatesButtonListener(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.onCheckUpdatesButton(ev);
	}
}
