/*
 * Forwards each action event from the control it is attached to, unchanged, to the owning
 * OptionsDialog's setProxyFieldsEnabled.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProxyToggleListener implements ActionListener { 
	private OptionsDialog owner; 
	
	ProxyToggleListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.setProxyFieldsEnabled(e);
	}
}
