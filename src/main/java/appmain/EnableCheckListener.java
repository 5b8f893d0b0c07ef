/*
 * Forwards each action event from the control it is attached to, unchanged, to the owning
 * OptionsDialog's enableChanged handler.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableCheckListener implements ActionListener { 
	private OptionsDialog owner; 
	
	EnableCheckListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.enableChanged(e);
	}
}
