package appmain;

import java.awt.event.MouseAdapter;

/**
 * Click sul logo della finestra principale
 */
final class LogoClickListener extends MouseAdapter {
	private ActPanel parent = null;

	LogoClickListener(ActPanel parent) {
		super();
		this.parent = parent;
	}
}
