package appmain;

/**
 * Bottone di riscaricamento del certificato dell'ufficio destinatario
 */
final class ReloadCertificateListener implements java.awt.event.ActionListener {
	private ParentDialog parent = null;

	ReloadCertificateListener(ParentDialog parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		ParentDialog.onReloadCertificate(parent, e);
	}
}
