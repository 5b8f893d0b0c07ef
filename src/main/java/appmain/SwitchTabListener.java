/*
 * Forwards every action event it receives to switchTab on the FormPanel given at construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SwitchTabListener implements ActionListener {
	private FormPanel owner = null;

	SwitchTabListener(FormPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.switchTab(ev);
	}
}
