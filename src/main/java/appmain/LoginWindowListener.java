/*
 * When the login dialog first opens, preselects a username and puts focus where input is still
 * needed.
 */
package appmain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class LoginWindowListener extends WindowAdapter {
	private LoginDialog owner;
	LoginWindowListener(LoginDialog owner){
		super();
		this.owner = owner;
	}
	public final void windowOpened(WindowEvent e) {
		// If nothing is selected but the list has entries, the first entry is chosen. Focus then
		// goes to the password when a username is present, and otherwise to the username box.
		if (this.owner.usernameBox.getSelectedIndex() < 0 && this.owner.usernameBox.getItemCount() > 0)
			this.owner.usernameBox.setSelectedIndex(0);
		String strTmp = (String)this.owner.usernameBox.getSelectedItem();
		if (strTmp != null && strTmp.length() != 0)
			this.owner.passwordField.requestFocus();
		else
			this.owner.usernameBox.requestFocus();
		
	}

}
