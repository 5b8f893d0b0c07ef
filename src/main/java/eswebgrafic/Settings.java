/*
 * Holds the look of the web-style interface as static flags and colours and applies it to Swing
 * components. Until activate turns webMode on, applyStyle and applyColoredStyle change nothing;
 * activate also enables styled scroll bars and sets Theme.customBackground. The header builders
 * colour their panel whatever the mode.
 */
package eswebgrafic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;

import app.widgets.ResizablePanel;
import app.widgets.TaggedLabel;

/**
 * Aspetto "interfaccia web": flag, colori e stili dei componenti (solo Swing).
 * Con l'interfaccia web spenta gli stili non modificano nulla.
 */
public final class Settings {

	private Settings() { }

	// interfaccia web attiva (pdaRT, CassazioneNet)
	public static boolean webMode = false;
	public static boolean compactMode = false;
	public static boolean iconsHidden = false;
	public static boolean hideBanner = false;
	public static boolean styledScrollBars = false;

	/**
	 * Style keys for applyStyle that select the scroll bar or scroll pane treatment.
	 */
	public static final String scrollPaneStyle = "scrollPane";
	public static final String scrollBarStyle = "scrollBar";

	public static Color disabledColor = new Color(0x60, 0x60, 0x60);
	public static Color disabledTextColor = new Color(0x80, 0x80, 0x80);

	public static Color menuBackground = new Color(0x1F, 0x3A, 0x5F);
	public static Color panelColor = new Color(0xE9, 0xEE, 0xF4);
	public static Color buttonBackground = new Color(0x1F, 0x3A, 0x5F);
	public static Color buttonForeground = Color.WHITE;
	public static Color textForeground = Color.WHITE;
	public static Color headerBackground = new Color(0x00, 0x66, 0xCC);
	public static Color headerForeground = Color.WHITE;

	public static Color focusBackground = new Color(0x00, 0x66, 0xCC);
	public static Color focusForeground = Color.WHITE;
	public static Color blurBackground = new Color(0x1F, 0x3A, 0x5F);
	public static Color blurForeground = Color.WHITE;
	public static Color hoverBackground = new Color(0x2E, 0x5A, 0x8C);
	public static Color hoverForeground = Color.WHITE;

	public static Color altBackground = new Color(0xE9, 0xEE, 0xF4);
	public static Color altForeground = new Color(0x1F, 0x3A, 0x5F);

	public static Color scrollTrackColor = new Color(0xE9, 0xEE, 0xF4);

	// attiva gli stili completi dell'interfaccia web
	public static void activate() {
		webMode = true;
		styledScrollBars = true;
		// With this set, applyStyle also recolours components that match no other case.
		Theme.customBackground = true;
	}

	public static void applyStyle(JComponent c) {
		applyStyle(c, null);
	}

	/**
	 * In web mode a style key comes before the component type. scrollBar colours only JScrollBar
	 * instances, with scrollTrackColor as background and buttonBackground as foreground;
	 * scrollPane uses Theme.backgroundColor. Unkeyed buttons get a plain font, and other
	 * components take Theme.backgroundColor only when Theme.customBackground is set. A null
	 * component is ignored.
	 */
	public static void applyStyle(JComponent c, String style) {
		if (!webMode || c == null) {
			return;
		}
		if (scrollBarStyle.equals(style)) {
			if (c instanceof JScrollBar) {
				c.setBackground(scrollTrackColor);
				c.setForeground(buttonBackground);
			}
		} else if (scrollPaneStyle.equals(style)) {
			c.setBackground(Theme.backgroundColor);
		} else if (c instanceof javax.swing.AbstractButton) {
			// deriveFont keeps the current size and changes only the style.
			c.setFont(c.getFont().deriveFont(Font.PLAIN));
		} else if (Theme.customBackground) {
			c.setBackground(Theme.backgroundColor);
		}
	}

	/**
	 * Sets the given background only when webMode is on and the component is not null.
	 */
	public static void applyColoredStyle(JComponent c, Color background) {
		if (!webMode || c == null) {
			return;
		}
		c.setBackground(background);
	}

	// intestazione colorata con l'etichetta al centro
	public static ResizablePanel wrapInStyle(TaggedLabel label) {
		// Builds a new panel with headerBackground and 6/10 pixel padding whatever webMode is; a
		// null label gives an empty coloured panel. A label is centred, coloured with
		// headerForeground and made bold at 16 points.
		ResizablePanel p = new ResizablePanel();
		p.setLayout(new BorderLayout());
		if (label != null) {
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setForeground(headerForeground);
			label.setFont(label.getFont().deriveFont(Font.BOLD, 16f));
			p.add(label, BorderLayout.CENTER);
		}
		p.setBackground(headerBackground);
		p.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
		return p;
	}

	public static ResizablePanel createWebPanel(TaggedLabel label) {
		// Both this and createHeader return a fresh panel from wrapInStyle, so each call builds a
		// new component.
		return wrapInStyle(label);
	}

	public static ResizablePanel createHeader(TaggedLabel label) {
		return wrapInStyle(label);
	}
}
