/*
 * Forwards each action event from the control it is attached to, unchanged, to the owning
 * OptionsDialog's createDirChanged handler.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CreateDirCheckListener implements ActionListener { 
	private OptionsDialog owner; 
	
	CreateDirCheckListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.createDirChanged(e);
	}
}
