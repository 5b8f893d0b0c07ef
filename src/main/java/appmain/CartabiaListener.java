package appmain;

/**
 * Scelta del rito (Cartabia / Pre Cartabia)
 */
final class CartabiaListener implements java.awt.event.ActionListener {
	private ActPanel parent = null;

	CartabiaListener(ActPanel parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		parent.resetRegistroSelection();
	}
}
