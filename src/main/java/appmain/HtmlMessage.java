package appmain;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Messaggio HTML in sola lettura da mostrare in un JOptionPane, con i link che si aprono nel browser.
 */
public final class HtmlMessage extends JEditorPane implements HyperlinkListener {

	public HtmlMessage(String html) {
		super("text/html", html);
		setEditable(false);
		setOpaque(false);
		setBorder(null);
		Color bg = UIManager.getColor("OptionPane.background");
		if (bg != null) setBackground(bg);
		addHyperlinkListener(this);
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			AppSettings.browseUrl(e.getURL() != null ? e.getURL().toString() : e.getDescription());
		}
	}
}
