package appmain;

import java.io.File;

final class ThirdPartyListener implements java.awt.event.ActionListener {

	// Campi
	private LicenseDialog dialog = null;

	
	/**
	 * Costruttore
	 * 
	 * @param licenzaDialog
	 */
	ThirdPartyListener(LicenseDialog licenzaDialog) {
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
		String fileName = "librerie3parti.html";
		
		// Apre l'elenco delle librerie di terze parti, se presente
		String localPathSpc = AppSettings.appDir + "lib" + File.separatorChar + fileName;
		if (AppSettings.fileExists(localPathSpc)) {
			AppSettings.openFile(localPathSpc);
		}
	}
	
}
