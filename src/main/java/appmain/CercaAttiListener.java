package appmain;

/**
 * Bottone "Cerca" della lista atti
 */
final class CercaAttiListener implements java.awt.event.ActionListener {
	private ActPanel parent = null;

	CercaAttiListener(ActPanel parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		ActPanel.searchAtti(parent, e);
	}
}
