/*
 * Forwards cancel button clicks to the dialog's onAction, whose JButton-source check marks the
 * wait as cancelled.
 */
package app.oauth;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener implements ActionListener {
	private AuthWaitDialog dialog;
	CancelButtonListener(AuthWaitDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.onAction(e);
	}
	
}
