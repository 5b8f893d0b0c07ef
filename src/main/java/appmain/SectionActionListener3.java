/*
 * Forwards every action event it receives to actionPerformed3 on the FormPanel given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SectionActionListener3 implements ActionListener {
	private FormPanel owner = null;

	SectionActionListener3(FormPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.actionPerformed3(ev);
	}
}
