/*
 * Calls onRuoloChanged on the ActPanel given at construction for every action event, ignoring its
 * contents.
 */
package appmain;

final class RuoloChangeListener implements java.awt.event.ActionListener {
	private ActPanel parent = null;

	RuoloChangeListener(ActPanel parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		parent.onRuoloChanged();
	}
}
