/*
 * Forwards every action event it receives to actionPerformed2 on the FormPanel given at
 * construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SectionActionListener2 implements ActionListener {
	private FormPanel owner = null;

	SectionActionListener2(FormPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.actionPerformed2(ev);
	}
}
