/*
 * After the user confirms, removes the selected username from the login dialog's list, then
 * returns focus to the list.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JOptionPane;

final class RemoveButtonListener implements ActionListener {
	private LoginDialog owner;
	RemoveButtonListener(LoginDialog owner){
		this.owner = owner;
	}
	public final void actionPerformed(ActionEvent e) {
		// With no selection nothing is removed and no question is asked, and a No answer leaves
		// the list unchanged. Focus is restored in every case.
		if (this.owner.usernameBox.getSelectedIndex() >= 0 && this.owner.usernameBox.getItemCount() > 0){
			int user = AppSettings.askOption(this.owner,"Confermare rimozione dall\'elenco dell\'elemento selezionato?", JOptionPane.YES_NO_OPTION);
			if (user == JOptionPane.YES_OPTION){
				this.owner.usernameBox.removeItemAt(this.owner.usernameBox.getSelectedIndex());
			}
		}
		this.owner.usernameBox.requestFocusInWindow();
		
	}
	

}
