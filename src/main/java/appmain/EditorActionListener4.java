package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditorActionListener4 implements ActionListener {
	private MainMenuPanel owner = null;

	EditorActionListener4(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void actionPerformed(ActionEvent ev) {
		owner.actionPerformed4(ev);
	}
}
