/*
 * Forwards each action event from the control it is attached to, unchanged, to the owning
 * OptionsDialog's overwriteChanged handler.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OverwriteCheckListener implements ActionListener { 
	private OptionsDialog owner; 
	
	OverwriteCheckListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.overwriteChanged(e);
	}
}
