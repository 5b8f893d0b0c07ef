package appmain;

/**
 * Bottone "Esporta per firma differita"
 */
final class BustaExportListener implements java.awt.event.ActionListener {
	private ParentDialog parent = null;

	BustaExportListener(ParentDialog parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		ParentDialog.onExportDeferred(parent, e);
	}
}
