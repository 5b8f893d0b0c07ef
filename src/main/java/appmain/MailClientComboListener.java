package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MailClientComboListener implements ActionListener { 
	private OptionsDialog owner; 
	
	MailClientComboListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.mailClientChanged(e);
	}
}
