package appmain;

/**
 * Bottone "Nuovo"
 */
final class NuovoListener implements java.awt.event.ActionListener {
	private ActPanel parent = null;

	NuovoListener(ActPanel parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		ActPanel.nuovoAtto(parent, e);
	}
}
