package appmain;

/**
 * Scelta del registro
 */
final class RegistroListener implements java.awt.event.ActionListener {
	private ActPanel parent = null;

	RegistroListener(ActPanel parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		parent.updateRuoloItems();
	}
}
