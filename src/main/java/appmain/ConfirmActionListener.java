/*
 * Handles the OK button: when the user has edited any section, it publishes the dialog's working
 * note to the shared deposit note, then hides the dialog with a positive result.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmActionListener implements ActionListener {

	private DepositNoteAutoDialog dialog = null;
	
	
	ConfirmActionListener(DepositNoteAutoDialog dialog) {
		this.dialog = dialog;
	}
	
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		DepositNoteAutoDialog lcDialog = dialog;
		try {
			if (lcDialog.dataChanged) {
				// Skipped when nothing was edited, so the shared note and its cached flag stay as
				// they were.
				PdfFilingGenerator.depositNote.copyFrom(lcDialog.newNote);
				PdfFilingGenerator.noteCached = true;
			}
			lcDialog.result = true;
			lcDialog.setVisible(false);
		} catch (Throwable t) {
			AppSettings.logAndShowException(t);
		}
	}
}
