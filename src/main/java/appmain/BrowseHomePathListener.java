package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseHomePathListener implements ActionListener { 
	private OptionsDialog owner; 
	
	BrowseHomePathListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.browseHomePath(e);
	}
}
