/*
 * Forwards every action event it receives to onCertificationButton on the MainMenuPanel given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CertificationButtonListener implements ActionListener {
	private MainMenuPanel owner = null;

	CertificationButtonListener(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.onCertificationButton(ev);
	}
}
