package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SectionActionListener0 implements ActionListener {
	private FormPanel owner = null;

	SectionActionListener0(FormPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		owner.switchTab(ev);
	}
}
