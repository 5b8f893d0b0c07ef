/*
 * Modal side-by-side view of a PDF and its HTML rendering for a conformity check. The constructor
 * only stores the PDF path and the HTML; buildLayout must be called before showing. It sizes the
 * dialog to the screen, puts an ICEpdf viewer on the left and the HTML pane shared with
 * HtmlViewerDialog on the right, then loads the PDF.
 */
package appmain;

import esicepdf.ESICEpdfViewer;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import display.ScreenUtils;

/**
 * Visualizza il documento PDF di riferimento e la sua riproduzione XML/HTML, consentendo il controllo di conformità.
 * 
 */
public final class PdfXmlComparisonDialog extends JDialog
{
	private int pdfWidth  = 770;
	private int xmlWidth  = 30;
	/**
	 * Computed from the initial widths, then replaced by the screen width in buildLayout.
	 */
	private int totalWidth  = pdfWidth + xmlWidth;
	private int height = 600;
	private String pdfPath = null;
	private String htmlContent = null;
	
	public PdfXmlComparisonDialog(Dialog parent, String pPdfPath, String pHtmlContent)
	{ 
        super(parent, true); // modal
        pdfPath = pPdfPath;
        htmlContent = pHtmlContent;
	}

	public final void buildLayout()
	{
		Dimension d = ScreenUtils.getScreenSize();
	    totalWidth = d.width;
	    height = d.height;
		setTitle("Verifica di CONFORMITA': Atto principale (PDF) / Dati strutturati (XML)");
		setPreferredSize(new Dimension(totalWidth,height));
	    setFocusable(true);
	    setResizable(true);
	    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    ESICEpdfViewer.ICEpdfViewer viewer = ESICEpdfViewer.initViewer(false);
	    // The viewer's panel may be null; the scroll pane is still built around it.
	    if (viewer.panel!=null)
	    	viewer.panel.setPreferredSize(new Dimension(pdfWidth, height));
	    JScrollPane pdfScrollPane = new JScrollPane(viewer.panel);
	    pdfScrollPane.setPreferredSize(new Dimension(pdfWidth,height));
	    JEditorPane htmlPane = HtmlViewerDialog.createHtmlPane(htmlContent);
	    JScrollPane htmlScrollPane = new JScrollPane(htmlPane);
	    htmlScrollPane.setPreferredSize(new Dimension(xmlWidth,height));
	    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pdfScrollPane, htmlScrollPane);
	    splitPane.setContinuousLayout(true);
	    // The divider is placed at pdfWidth, leaving the HTML side whatever the window has beyond
	    // 770 pixels.
	    splitPane.setDividerLocation(pdfWidth);
	    splitPane.setPreferredSize(new Dimension(totalWidth,height));
	    setLayout(new BorderLayout());
	    add(BorderLayout.CENTER, splitPane);
		pack();
		// The document is opened only after pack and only when the viewer has a controller;
		// exceptions here are not caught in this method.
		if (viewer.controller!=null)
			ESICEpdfViewer.openDocument(viewer, pdfPath, 0.0F);
	}
}
