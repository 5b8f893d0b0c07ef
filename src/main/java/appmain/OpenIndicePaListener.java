/*
 * Forwards every action event it receives to openIndicePa on the FormPanel given at construction.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenIndicePaListener implements ActionListener {
	private FormPanel owner = null;

	OpenIndicePaListener(FormPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.openIndicePa(ev);
	}
}
