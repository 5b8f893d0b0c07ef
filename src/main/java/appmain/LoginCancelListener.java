/*
 * Forwards the cancel button's action to the login dialog's cancel method and ignores the event
 * itself.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoginCancelListener implements ActionListener {
	private LoginDialog owner;
	LoginCancelListener(LoginDialog owner){
		this.owner = owner;
	}
	public final void actionPerformed(ActionEvent e) {
		this.owner.cancel();
	}
	

}
