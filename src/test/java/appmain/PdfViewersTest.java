package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.security.Security;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.core.pobjects.annotations.AnnotationFactory;
import org.icepdf.core.pobjects.annotations.SquareAnnotation;
import org.icepdf.ri.common.SwingController;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import esicepdf.ESSquareAnnotationCallback;

/**
 * In the "Crea busta" window of the deposit panel, the program started: viewing a PDF, the conformity check
 * between the main act and DatiAtto.xml, signing one file in the signature area chosen on the page.
 */
@TestMethodOrder(MethodOrderer.MethodName.class) // the conformity check opens the session's first viewer
class PdfViewersTest {
	@TempDir
	Path tmp;
	ProgramStart start;
	Path busta;

	@BeforeEach
	void setUp() {
		AppSettings.interactiveMode = false;
		AppSettings.userDataDir = tmp.toString();
		SignerBase.lastCredentials = new SigningCredentials();
	}

	static <T extends Component> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T f = find((Container) c, type);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	/** "Crea busta" on the deposit panel of an envelope opened from the program's start (main act "": the deposit note) */
	private ParentDialog openCreaBusta(String ini, String mainAct) throws Exception {
		start = new ProgramStart(ProgramStart.iniText("keystore-p12=S\nFirmaRemotaNoWarning=S\n" + ini), DepositPanelTest.LAWYER);
		busta = start.envelope(DepositPanelTest.SENDER, "Memoria Bianchi", "0000000001", mainAct, "contratto.pdf");
		return ProgramStart.creaBusta(start.toDepositPanel(busta));
	}

	@AfterEach
	void tearDown() {
		for (Window w : Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;
	}

	/** with the deposit note as main act, the tree's popup on an attachment shows it in the viewer ("Visualizza pdf") */
	@Test
	void visualizzaPdfFromTheTreePopup() throws Exception {
		ParentDialog dlg = openCreaBusta("", "");
		JTree tree = dlg.getFileTree();
		SwingDriver.onEdt(() -> {
			Rectangle row = tree.getRowBounds(tree.getRowCount() - 1);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		assertTrue(dlg.pdfPopupMenu.isShowing());
		JMenuItem view = (JMenuItem) dlg.pdfPopupMenu.getComponent(1);
		assertEquals("Visualizza pdf", view.getText());
		SwingDriver.later(view::doClick);
		PdfViewerDialog v = SwingDriver.waitWindow(PdfViewerDialog.class);
		assertEquals("contratto.pdf", v.getTitle());
		SwingDriver.onEdt(() -> v.setVisible(false));
	}

	/** "Firma tutto" first shows the main act beside DatiAtto.xml; the user's tick makes the check POSITIVA, then the files are signed */
	@Test
	void conformityCheckBeforeSigningShowsTheMainActAndTheData() throws Exception {
		String p12 = tmp.resolve("firma.p12").toString();
		SigningKeys.valid("ROSSI MARIO", DepositPanelTest.SENDER).writePkcs12(p12, "segreta");
		Security.removeProvider("BC"); // as in a new session, until the program registers it
		ParentDialog dlg = openCreaBusta("", "ricorso.pdf");
		SwingDriver.click(dlg.getContentPane(), "btFirmaTutto");
		SwingDriver.later(((JMenuItem) dlg.signPopupMenu.getComponent(1))::doClick);
		ConformityDialog c = SwingDriver.waitWindow(ConformityDialog.class);
		AbstractButton view = find(c.getContentPane(), AbstractButton.class);
		assertEquals("Visualizza confronto", view.getText());
		SwingDriver.later(view::doClick);
		PdfXmlComparisonDialog cmp = SwingDriver.waitWindow(PdfXmlComparisonDialog.class);
		String html = find(cmp.getContentPane(), JEditorPane.class).getText();
		assertTrue(html.contains("Memoria istruttoria"), html);
		assertTrue(html.contains("1234") && html.contains("2025"), html);
		SwingDriver.onEdt(() -> cmp.setVisible(false));
		SwingDriver.onEdt(() -> {
			c.confirmBox.setSelected(true);
			c.getRootPane().getDefaultButton().doClick();
		});
		// the viewer has run: the key file's password is still taken
		CadesPadesSignerTest.enterP12(p12, "segreta");
		assertEquals("File firmati con successo", SwingDriver.answer(javax.swing.JOptionPane.OK_OPTION));
		String label = ((JLabel) SwingDriver.find(dlg.getContentPane(), "lbConformita")).getText();
		assertTrue(label.contains("POSITIVA"), label);
	}

	/** "Firma" on a PDF attachment with PAdES and the stamp: the user draws the signature area on the page */
	@Test
	void signsOneFileInTheChosenArea() throws Exception {
		ParentDialog dlg = openCreaBusta("FirmaPades=S\n", "atto.pdf");
		String p12 = start.docs.resolve("firma.p12").toString();
		SigningKeys.valid("ROSSI MARIO", DepositPanelTest.SENDER).writePkcs12(p12, "segreta");
		ExternalSignTest.select(dlg, DocumentNodeKind.ATTACHMENT);
		SwingDriver.click(dlg.getContentPane(), "btFirmaSingola");
		CadesPadesSignerTest.enterP12(p12, "segreta");
		SignatureAreaDialog d = SwingDriver.waitWindow(SignatureAreaDialog.class);
		SwingDriver.onEdt(() -> {
			SwingController ctrl = (SwingController) d.viewer.controller;
			Document doc = ctrl.getDocument();
			// the square the user draws with the tool on the first page
			SquareAnnotation sq = (SquareAnnotation) AnnotationFactory.buildAnnotation(doc.getCatalog().getLibrary(),
					Annotation.SUBTYPE_SQUARE, new Rectangle(200, 300, 120, 50));
			sq.setRectangle(new Rectangle(200, 300, 120, 50));
			doc.getPageTree().getPage(0).addAnnotation(sq);
			((ESSquareAnnotationCallback) ctrl.getDocumentViewController().getAnnotationCallback()).sigAnnotation = sq;
			new ConfirmActionForwarder(d).actionPerformed(null);
		});
		assertTrue(SwingDriver.answer(javax.swing.JOptionPane.OK_OPTION).contains("firmato con successo"));

		String signed = busta.resolve("contratto_signed.pdf").toString();
		assertEquals(1, CadesPadesSignerTest.verifyPdf(signed).size());
		try (PDDocument doc = PDDocument.load(new File(signed))) {
			PDRectangle r = null;
			for (PDField f : doc.getDocumentCatalog().getAcroForm().getFields())
				if (f instanceof PDSignatureField)
					r = f.getWidgets().get(0).getRectangle();
			assertEquals(200, r.getLowerLeftX(), 0.1);
			assertEquals(300, r.getLowerLeftY(), 0.1);
			assertEquals(320, r.getUpperRightX(), 0.1);
			assertEquals(350, r.getUpperRightY(), 0.1);
		}
	}
}
