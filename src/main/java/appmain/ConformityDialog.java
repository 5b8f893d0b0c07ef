package appmain;

import java.awt.Dialog;
import java.awt.Font;
import java.io.File;

import javax.swing.JCheckBox;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

/**
 * Verifica di conformita' tra l'atto principale (PDF) e i dati strutturati (DatiAtto.xml):
 * l'utente visualizza il confronto e conferma la conformita' spuntando la casella.
 */
public final class ConformityDialog extends BaseDialog {
    private final File pdfFile;
    private final File xmlFile;
    public JCheckBox confirmBox = new JCheckBox();

    public ConformityDialog(Dialog parent, File pdfFile, File xmlFile) {
        super(parent, true);
        this.pdfFile = pdfFile;
        this.xmlFile = xmlFile;
        setTitle("Verifica di CONFORMITA'");
        setSize(520, 230);
        setResizable(false);
        getContentPane().setLayout(null);

        TaggedLabel label = AppSettings.createLabel("lbConformita", "<html>Prima della firma verificare che i dati strutturati (DatiAtto.xml) "
                + "siano conformi al contenuto dell'atto principale (" + pdfFile.getName() + ").</html>", 10, 10, 490);
        label.setBounds(10, 10, 490, 50);
        label.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
        getContentPane().add(label);

        SizedButton viewButton = new SizedButton();
        viewButton.setText("Visualizza confronto");
        viewButton.setBounds(10, 70, 190, 28);
        viewButton.addActionListener(e -> showComparison());
        getContentPane().add(viewButton);

        confirmBox.setText("Dichiaro che i dati strutturati sono conformi all'atto principale");
        confirmBox.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
        confirmBox.setBounds(10, 110, 490, 23);
        getContentPane().add(confirmBox);

        SizedButton okButton = new SizedButton();
        okButton.setText("Conferma");
        okButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
        okButton.setBounds(390, 150, 110, 28);
        okButton.addActionListener(e -> {
            result = true;
            setVisible(false);
        });
        getContentPane().add(okButton);
        getRootPane().setDefaultButton(okButton);
    }

    // PDF e HTML dei dati affiancati (oppure HTML nel browser con ext-html-viewer)
    final void showComparison() {
        try {
            String html = toHtml(xmlFile);
            if (AppSettings.externalHtmlViewer) {
                File tmp = File.createTempFile("DatiAtto", ".html");
                tmp.deleteOnExit();
                AppSettings.writeTextFile(tmp.getAbsolutePath(), html);
                AppSettings.browseUrl(tmp.toURI().toString());
                PdfViewerDialog viewer = new PdfViewerDialog(this, pdfFile.getAbsolutePath());
                viewer.display();
                viewer.dispose();
                return;
            }
            PdfXmlComparisonDialog dlg = new PdfXmlComparisonDialog(this, pdfFile.getAbsolutePath(), html);
            dlg.buildLayout();
            dlg.setVisible(true);
            dlg.dispose();
        }
        catch (Throwable t) {
            AppSettings.logAndShowException(t);
        }
    }

    /**
     * HTML dei dati strutturati: ogni elemento con il suo nome, i valori in grassetto, i figli rientrati.
     */
    static String toHtml(File xmlFile) throws Exception {
        Document doc = XmlUtils.parseFile(xmlFile.getAbsolutePath());
        StringBuilder sb = new StringBuilder("<html><body style=\"font-family:sans-serif;font-size:11pt\">");
        sb.append("<h3>Dati strutturati (").append(escape(xmlFile.getName())).append(")</h3>");
        appendElement(sb, doc.getDocumentElement());
        return sb.append("</body></html>").toString();
    }

    private static void appendElement(StringBuilder sb, Element el) {
        sb.append("<div style=\"margin-left:12px\">").append(escape(el.getLocalName() != null ? el.getLocalName() : el.getNodeName()));
        for (int i = 0; i < el.getAttributes().getLength(); i++) {
            Node a = el.getAttributes().item(i);
            if (!a.getNodeName().startsWith("xmlns") && !a.getNodeName().contains(":"))
                sb.append(" [").append(escape(a.getNodeName())).append(": <b>").append(escape(a.getNodeValue())).append("</b>]");
        }
        boolean children = false;
        StringBuilder text = new StringBuilder();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                children = true;
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(n.getNodeValue());
        }
        if (text.toString().trim().length() > 0)
            sb.append(": <b>").append(escape(text.toString().trim())).append("</b>");
        if (children)
            for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    appendElement(sb, (Element) n);
        sb.append("</div>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
