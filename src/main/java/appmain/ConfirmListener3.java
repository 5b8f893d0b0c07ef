/*
 * Handles the confirm button. It sets the dialog's result to true before hiding it, so code
 * blocked on the modal dialog resumes with the outcome already recorded.
 */
package appmain;

final class ConfirmListener3 implements java.awt.event.ActionListener {


	// Campi
	private LicenseDialog dialog = null;


	/**
	 * ConfirmListener3 - costruttore
	 * 
	 * @param licenzaDialog
	 */
	ConfirmListener3(LicenseDialog licenzaDialog) {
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
		
		dialog.result = true;
		dialog.setVisible(false);
	}
	

}
