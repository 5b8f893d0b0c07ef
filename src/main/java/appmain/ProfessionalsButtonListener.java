/*
 * Forwards every action event it receives to onProfessionalsButton on the MainMenuPanel given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProfessionalsButtonListener implements ActionListener {
	private MainMenuPanel owner = null;

	ProfessionalsButtonListener(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.onProfessionalsButton(ev);
	}
}
