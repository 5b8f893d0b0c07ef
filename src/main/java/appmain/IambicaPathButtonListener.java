/*
 * Forwards each action event from the control it is attached to, to the owning OptionsDialog's
 * btIambicaPathClick, which takes no event.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IambicaPathButtonListener implements ActionListener { 
	private OptionsDialog owner; 
	
	IambicaPathButtonListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.btIambicaPathClick();
	}
}
