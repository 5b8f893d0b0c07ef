/*
 * Forwards each action event from the control it is attached to, unchanged, to the owning
 * OptionsDialog's btSelectDownloadDirClick handler.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DownloadDirButtonListener implements ActionListener { 
	private OptionsDialog owner; 
	
	DownloadDirButtonListener(OptionsDialog owner) {
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent e) { 
		owner.btSelectDownloadDirClick(e);
	}
}
