package appmain;

/**
 * Voce "solo il necessario" del menu "Firma tutto"
 */
final class SignRequiredListener implements java.awt.event.ActionListener {
	private ParentDialog parent = null;

	SignRequiredListener(ParentDialog parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		ParentDialog.onSignRequired(parent, e);
	}
}
