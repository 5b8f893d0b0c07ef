package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseMailClientPathListener implements ActionListener { 
	private OptionsDialog owner; 
	
	BrowseMailClientPathListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.browseMailClientPath(e);
	}
}
