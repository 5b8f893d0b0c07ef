package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreHomePathListener implements ActionListener { 
	private OptionsDialog owner; 
	
	RestoreHomePathListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.restoreHomePath(e);
	}
}
