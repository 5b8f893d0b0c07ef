/*
 * Checks the login dialog's input when confirm is pressed; on success it marks the dialog's result
 * true and hides the dialog.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JOptionPane;

final class LoginConfirmListener implements ActionListener {
	private LoginDialog owner;
	LoginConfirmListener(LoginDialog owner){
		this.owner = owner;
	}
	public final void actionPerformed(ActionEvent e) {
		String strtmp = (String)this.owner.usernameBox.getSelectedItem();
		// A username that is null, empty or only whitespace stops confirmation with an error and
		// returns focus to the box.
		if (strtmp == null || strtmp.trim().length() <= 0){
			AppSettings.showMessageDefault("E\' obbligatorio specificare l\'username", JOptionPane.ERROR_MESSAGE);
			this.owner.usernameBox.requestFocusInWindow();
			return;
		}
		// The password is checked only when the dialog was built with passwordOptional set to
		// false.
		if (!this.owner.passwordOptional){
			strtmp = this.owner.passwordField.getPasswordText();
			if (strtmp.trim().length() <= 0){
				AppSettings.showMessageDefault("E\' obbligatorio specificare la password", JOptionPane.ERROR_MESSAGE);
				this.owner.passwordField.requestFocusInWindow();
				return;	
			}
		}
		// result is set before hiding so the code that showed the modal dialog sees it once
		// setVisible returns.
		this.owner.result = true;
		this.owner.setVisible(false);
	}
}
