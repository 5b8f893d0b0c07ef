/*
 * Mirrors the license dialog's accept check box onto its confirm button. Each action the box fires
 * enables confirmation when it is checked and disables it when cleared.
 */
package appmain;

final class AcceptToggleListener implements java.awt.event.ActionListener {

	// Campi
	private LicenseDialog dialog = null;

	/**
	 * AcceptToggleListener - costruttore
	 * 
	 * @param licenzaDialog
	 */
	AcceptToggleListener(LicenseDialog licenzaDialog) {
		super();
		dialog = licenzaDialog;
	}

	/**
	 * actionPerformed
	 * 
	 * @param e
	 */
	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		if (dialog.getAcceptBox().isSelected()) {
			dialog.getConfirmButton().setEnabled(true);
		} else {
			dialog.getConfirmButton().setEnabled(false);
		}

	}
}
