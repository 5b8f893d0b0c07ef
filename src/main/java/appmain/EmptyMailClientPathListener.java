package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EmptyMailClientPathListener implements ActionListener { 
	private OptionsDialog owner; 
	
	EmptyMailClientPathListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.emptyMailClientPath(e);
	}
}
