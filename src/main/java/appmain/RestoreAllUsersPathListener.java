package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreAllUsersPathListener implements ActionListener { 
	private OptionsDialog owner; 
	
	RestoreAllUsersPathListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.restoreAllUsersPath(e);
	}
}
