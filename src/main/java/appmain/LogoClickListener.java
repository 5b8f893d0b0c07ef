package appmain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Click sul logo della finestra principale
 */
final class LogoClickListener extends MouseAdapter {
	private ActPanel parent = null;

	LogoClickListener(ActPanel parent) {
		super();
		this.parent = parent;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		AppSettings.browseUrl("https://www.vendor.example");
	}
}
