package appmain;

/**
 * Bottone "Apri"
 */
final class ApriListener implements java.awt.event.ActionListener {
	private ActPanel parent = null;

	ApriListener(ActPanel parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		ActPanel.apriBusta(parent, e);
	}
}
