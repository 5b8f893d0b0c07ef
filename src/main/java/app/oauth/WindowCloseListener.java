/*
 * Sends the dialog's window-closing event to onAction with the cancel button as its source, so
 * closing the window counts as a user cancel.
 */
package app.oauth;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
	private AuthWaitDialog dialog;
	WindowCloseListener(AuthWaitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void windowClosing(WindowEvent awtEvent) {
		this.dialog.onAction(new ActionEvent(this.dialog.cancelButton,
				ActionEvent.ACTION_PERFORMED,
				"windowClosing"));
	}
	
}
