package appmain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ConfirmDialogCloseListener extends WindowAdapter {
	private ConfirmDialog confirmDialog = null;

	ConfirmDialogCloseListener(ConfirmDialog confirmDialog) {
		this.confirmDialog = confirmDialog;
	}

        @Override
	public void windowClosing(WindowEvent e) {
		confirmDialog.onClose();
	}
}
