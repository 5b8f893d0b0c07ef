/*
 * Forwards the cancel button's action to the owning OptionsDialog's cancel method and ignores the
 * event itself.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OptionsCancelListener implements ActionListener { 
	private OptionsDialog owner; 
	
	OptionsCancelListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.cancel();
	}
}
