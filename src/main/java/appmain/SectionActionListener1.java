package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SectionActionListener1 implements ActionListener {
	private FormPanel owner = null;

	SectionActionListener1(FormPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.openIndicePa(ev);
	}
}
