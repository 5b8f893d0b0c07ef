package appmain;

/**
 * Bottone "Importa da busta"
 */
final class ImportaListener implements java.awt.event.ActionListener {
	private ActPanel parent = null;

	ImportaListener(ActPanel parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		ActPanel.importaBusta(parent, e);
	}
}
