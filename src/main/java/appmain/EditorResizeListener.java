/*
 * On each resize, asks the owning MainMenuPanel to recenter the controls of the resized component,
 * and ignores move, show and hide events.
 */
package appmain;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class EditorResizeListener implements ComponentListener {
	private MainMenuPanel owner = null;

	EditorResizeListener(MainMenuPanel owner) {
		this.owner = owner;
	}

        @Override
	public void componentResized(ComponentEvent e) {
		// The source is cast to MainMenuPanel, so this listener only works when it is added to
		// such a panel.
		MainMenuPanel workPanel = (MainMenuPanel)e.getComponent();
                owner.recenterControls(workPanel);
	}

        @Override
	public void componentMoved(ComponentEvent e) {
	}

        @Override
	public void componentShown(ComponentEvent e) {
	}

        @Override
	public void componentHidden(ComponentEvent e) {
	}
}
