package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener3 implements ActionListener {
	private LoginDialog owner;
	CancelButtonListener3(LoginDialog owner){
		this.owner = owner;
	}
	public final void actionPerformed(ActionEvent e) {
		this.owner.cancel();
	}
	

}
