/*
 * On each window state change, such as maximizing, takes the MainFrame's content pane as a
 * MainMenuPanel and asks the owner to recenter its controls.
 */
package appmain;

import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

final class EditorWindowStateListener implements WindowStateListener {
	private MainMenuPanel owner = null;

	EditorWindowStateListener(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void windowStateChanged(WindowEvent e) {
            MainFrame f = (MainFrame)e.getComponent();
            MainMenuPanel pnl = (MainMenuPanel)f.getContentPane();
            owner.recenterControls(pnl);                
	}

}
