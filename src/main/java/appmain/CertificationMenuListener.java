/*
 * Menu action that opens the attestation dialog through the static
 * MainFrame.openCertificationDialog, which disposes it afterwards and logs any failure.
 */
package appmain;

final class CertificationMenuListener implements java.awt.event.ActionListener {
	private MainFrame mainFrame = null;

    CertificationMenuListener(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	MainFrame.openCertificationDialog();
    }

}
