/*
 * Forwards each action event from the control it is attached to, unchanged, to the owning
 * OptionsDialog's appHideChanged handler.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AppHideCheckListener implements ActionListener { 
	private OptionsDialog owner; 
	
	AppHideCheckListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.appHideChanged(e);
	}
}
