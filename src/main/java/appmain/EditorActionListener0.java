package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditorActionListener0 implements ActionListener {
	private MainMenuPanel owner = null;

	EditorActionListener0(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.actionPerformed0(ev);
	}
}
