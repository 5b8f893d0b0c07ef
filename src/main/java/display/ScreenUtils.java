package display;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

// misure dello schermo e posizionamento delle finestre
public final class ScreenUtils {

	private ScreenUtils() { }

	// area utile dello schermo (escluse barre di sistema)
	public static Dimension getScreenSize() {
		Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		return new Dimension(r.width, r.height);
	}

	public static void centerOnScreen(Window w) {
		if (w == null) return;
		Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension d = w.getSize();
		w.setLocation(r.x + Math.max(0, (r.width - d.width) / 2), r.y + Math.max(0, (r.height - d.height) / 2));
	}

	// riduce la finestra all'area utile dello schermo se la supera
	public static void fitToScreen(Window w) {
		if (w == null) return;
		Dimension s = getScreenSize();
		Dimension d = w.getSize();
		if (d.width > s.width || d.height > s.height) {
			w.setSize(Math.min(d.width, s.width), Math.min(d.height, s.height));
		}
		centerOnScreen(w);
	}

	public static void adjustToScreen(Window w) {
		if (w != null && w.isShowing()) fitToScreen(w);
	}
}
