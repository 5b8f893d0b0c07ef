package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditorActionListener2 implements ActionListener {
	private MainMenuPanel owner = null;

	EditorActionListener2(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.actionPerformed2(ev);
	}
}
