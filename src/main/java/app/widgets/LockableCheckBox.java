/*
 * Checkbox whose lock blocks enabling but not disabling, and which mirrors its enabled state onto
 * linked.
 */
package app.widgets;

import java.awt.Component;

import javax.swing.JCheckBox;

// checkbox bloccabile

public final class LockableCheckBox extends JCheckBox {

	private boolean locked;
	
	public Object linked = null;
	public Object linkedLabel = null;

	public LockableCheckBox() { 
		super();
		locked = false;
		eswebgrafic.Settings.applyStyle(this);
	}
	
	public final void setEnabled(boolean enabled)  {		
		if( !enabled || !locked ) {
			super.setEnabled(enabled);
			if( linked != null ) {
			    ((Component) this.linked).setEnabled(enabled);
			}			
		}
	}
	
	// public methods
	
	public final void lock(boolean lock) {
		this.locked = lock;
		// Locking disables only the box itself; unlocking goes through setEnabled(true), so it
		// enables linked too.
		if( this.locked ) {
			super.setEnabled(false);
		}
		else {
			setEnabled(true);
		}
	}
	
}
