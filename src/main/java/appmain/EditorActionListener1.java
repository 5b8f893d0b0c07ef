package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditorActionListener1 implements ActionListener {
	private MainMenuPanel owner = null;

	EditorActionListener1(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.actionPerformed1(ev);
	}
}
