package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AllActsToggleListener implements ActionListener { 
	private OptionsDialog owner; 
	
	AllActsToggleListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.toggleAllActsVisible();
	}
}
