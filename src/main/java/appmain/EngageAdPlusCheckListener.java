/*
 * Forwards each action event from the control it is attached to, unchanged, to the owning
 * OptionsDialog's engageADPlusChanged handler.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EngageAdPlusCheckListener implements ActionListener { 
	private OptionsDialog owner; 
	
	EngageAdPlusCheckListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.engageADPlusChanged(e);
	}
}
