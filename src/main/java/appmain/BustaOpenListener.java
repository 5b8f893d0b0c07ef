package appmain;

/**
 * Bottone "Apri" della busta bloccata
 */
final class BustaOpenListener implements java.awt.event.ActionListener {
	private ParentDialog parent = null;

	BustaOpenListener(ParentDialog parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		ParentDialog.onOpenSelectedFile(parent, e);
	}
}
