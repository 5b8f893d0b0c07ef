package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditorActionListener3 implements ActionListener {
	private MainMenuPanel owner = null;

	EditorActionListener3(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.actionPerformed3(ev);
	}
}
