package appmain;

/**
 * Scelta del rito (Cartabia / Pre Cartabia)
 */
final class CartabiaListener implements java.awt.event.ActionListener {
	private ActPanel parent = null;
	private Object rito = null;

	CartabiaListener(ActPanel parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		Object selected = ((javax.swing.JComboBox) e.getSource()).getSelectedItem();
		if (selected != rito) {
			rito = selected;
			parent.resetRegistroSelection();
		}
	}
}
