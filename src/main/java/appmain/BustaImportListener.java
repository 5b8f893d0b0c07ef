package appmain;

/**
 * Bottone "Importa / Sblocca"
 */
final class BustaImportListener implements java.awt.event.ActionListener {
	private ParentDialog parent = null;

	BustaImportListener(ParentDialog parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		ParentDialog.onImportDeferred(parent, e);
	}
}
