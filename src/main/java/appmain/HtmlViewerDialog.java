/*
 * Shows HTML text read-only in a resizable dialog sized to the screen. The static createHtmlPane
 * builds the editor pane with its stylesheet changes and is also used by PdfXmlComparisonDialog,
 * so edits to it affect both dialogs. The constructor wraps that pane in a scroll pane and packs.
 */
package appmain;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import display.ScreenUtils;

/**
 * Dialog di visualizzazione di un file HTML di testo.
 * 
 */
public final class HtmlViewerDialog extends JDialog
{
	/**
	 * Defaults kept only until the constructor replaces them with the screen size.
	 */
	private int width  = 800;
	private int height = 600;
	private String title = null;
	private String html = null;

	/**
	 * Inizializza il JEditorPane e compone i fogli di stile.
	 * @param pHtml sorgente HTML
	 * @return JEditorPane inizializzato
	 */
	public static JEditorPane createHtmlPane(String pHtml)
	{
		JEditorPane editor = new JEditorPane();
		editor.setEditable(false);
	    editor.setContentType("text/html");
	    HTMLEditorKit kit = new HTMLEditorKit();
	    editor.setEditorKit(kit);
	    // Riduco il rientro sinistro degli elenchi puntati
	    StyleSheet css = kit.getStyleSheet();
	    css.addRule("ul { padding-left: 15px; margin-left: 0; }");
	    // The body font rule is added only when scaling is above 100 percent; at 100 or below the
	    // kit's default sizes stay.
	    if (AppSettings.fontPercent > 100)
	    	css.addRule("body { font-size: "+ AppSettings.scaleFontValue(14) +"pt; }");
		editor.setText(pHtml);
		// Caret at 0 so the scroll pane opens at the start of the document.
		editor.setCaretPosition(0);
		return editor;
	}

	public HtmlViewerDialog(String pTitle, String pHtml)
	{ 
        super();
		setModalityType(DEFAULT_MODALITY_TYPE);
		title = pTitle;
		html  = pHtml;
		try
		{
			Dimension d = ScreenUtils.getScreenSize();
		    width = d.width;
		    height = d.height;
			if (title==null || title.length()<=0)
				title = "File HTML";
		    setTitle(title);
		    setPreferredSize(new Dimension(width, height));
		    setFocusable(true);
		    setResizable(true);
		    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		    JEditorPane editor = createHtmlPane(html);
		    JScrollPane htmlScrollPane = new JScrollPane(editor);
		    htmlScrollPane.setPreferredSize(new Dimension(width, height));
		    setLayout(new BorderLayout());
		    add(BorderLayout.CENTER, htmlScrollPane);
			pack();
		}
		catch (Exception e)
		{
			// Any failure is logged and shown, and the dialog stays as far as it had been built.
			AppSettings.logAndShowException(e);
		}
	}
}
