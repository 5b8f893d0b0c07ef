package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseAllUsersPathListener implements ActionListener { 
	private OptionsDialog owner; 
	
	BrowseAllUsersPathListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.browseAllUsersPath(e);
	}
}
