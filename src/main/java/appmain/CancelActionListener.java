/*
 * Handles the quit button by passing the click to the dialog's cancel, which may ask for
 * confirmation and keep the dialog open.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {

	private DepositNoteAutoDialog dialog = null;
	
	
	CancelActionListener(DepositNoteAutoDialog dialog) {
		this.dialog = dialog;
	}
	
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		DepositNoteAutoDialog lcDialog = dialog;
		lcDialog.cancel();
	}
}
