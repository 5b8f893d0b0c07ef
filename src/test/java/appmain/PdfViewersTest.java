package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import esicepdf.ESSquareAnnotationCallback;

/**
 * J55 viewing a PDF, J56 the conformity check between the main act and DatiAtto.xml, J36 signing one file in the
 * signature area chosen on the page.
 */
class PdfViewersTest {
	@TempDir
	Path tmp;

	@BeforeEach
	void setUp() {
		AppSettings.interactiveMode = false;
		AppSettings.tempDir = tmp.toString();
		Hashing.lastCredentials = new SigningCredentials();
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

	/** the "Crea busta" window on an envelope folder; main act and attachment chosen from another folder */
	private ParentDialog openCreaBusta(String mainAct) throws Exception {
		AppSettings.baseDir2 = tmp.resolve("busta").toString() + File.separator;
		new File(AppSettings.baseDir2).mkdirs();
		Files.writeString(Path.of(AppSettings.baseDir2, "DatiAtto.xml"),
				"<DatiAtto><Oggetto>Decreto ingiuntivo</Oggetto><Valore valuta=\"EUR\">1500</Valore></DatiAtto>");
		AppSettings.bustaFileName = mainAct;
		AppSettings.relataMode = false;
		AppSettings.enableCache = true;
		AppSettings.envelopeSizeText = "RSSMRA80A01H501U";
		Lawyer sender = new Lawyer();
		sender.sender = true;
		sender.taxCode = "RSSMRA80A01H501U";
		sender.surname = "Rossi";
		sender.firstName = "Mario";
		AppSettings.columnTypes = new Vector();
		AppSettings.columnTypes.add(sender);
		ActData act = new ActData();
		act.fileName = CadesPadesSignerTest.pdf(Files.createDirectories(tmp.resolve("documenti")), "contratto.pdf");
		act.type = ActType.taSemplice;
		AppSettings.attachments = new Vector();
		AppSettings.attachments.add(act);
		SwingDriver.later(() -> new ParentDialog(800, 600, "Memoria").setVisible(true));
		return SwingDriver.waitWindow(ParentDialog.class);
	}

	@AfterEach
	void tearDown() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** J55: with the deposit note as main act, the tree's popup on an attachment shows it in the viewer ("Visualizza pdf") */
	@Test
	void visualizzaPdfFromTheTreePopup() throws Exception {
		ParentDialog dlg = openCreaBusta("");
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

	/** J56: "Firma tutto" first shows the main act beside DatiAtto.xml; the user's tick makes the check POSITIVA */
	@Test
	void conformityCheckBeforeSigningShowsTheMainActAndTheData() throws Exception {
		AppSettings.interactiveMode = true;
		ParentDialog dlg = openCreaBusta(CadesPadesSignerTest.pdf(Files.createDirectories(tmp.resolve("atti")), "ricorso.pdf"));
		SwingDriver.click(dlg.getContentPane(), "btFirmaTutto");
		SwingDriver.later(((JMenuItem) dlg.signPopupMenu.getComponent(1))::doClick);
		ConformityDialog c = SwingDriver.waitWindow(ConformityDialog.class);
		SwingDriver.later(c::showComparison);
		PdfXmlComparisonDialog cmp = SwingDriver.waitWindow(PdfXmlComparisonDialog.class);
		String html = find(cmp.getContentPane(), JEditorPane.class).getText();
		assertTrue(html.contains("Decreto ingiuntivo"), html);
		assertTrue(html.contains("1500") && html.contains("EUR"), html);
		SwingDriver.onEdt(() -> cmp.setVisible(false));
		SwingDriver.onEdt(() -> {
			c.confirmBox.setSelected(true);
			c.getRootPane().getDefaultButton().doClick();
		});
		CertificateDialog cd = SwingDriver.waitWindow(CertificateDialog.class);
		SwingDriver.onEdt(() -> new CancelAction(cd).actionPerformed(null));
		SwingDriver.waitClosed(cd);
		String label = ((JLabel) SwingDriver.find(dlg.getContentPane(), "lbConformita")).getText();
		assertTrue(label.contains("POSITIVA"), label);
	}

	@Test
	void signsOneFileInTheChosenArea() throws Exception {
		String pdf = CadesPadesSignerTest.pdf(tmp, "atto.pdf");
		String out = tmp.resolve("busta").toString() + File.separator;
		new File(out).mkdirs();
		Hashing.lastCredentials = SigningKeys.valid("ROSSI MARIO", "RSSMRA80A01H501U").credentials();
		CompletableFuture<Void> user = CompletableFuture.runAsync(() -> {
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
		});
		String[] signed = new String[1];
		assertTrue(new CadesPadesSigner().signFiles(null, new String[] {pdf}, signed, out, false, false, false, true, true, true,
				new ArrayList(), true));
		user.get();

		assertEquals(1, CadesPadesSignerTest.verifyPdf(signed[0]).size());
		try (PDDocument doc = PDDocument.load(new File(signed[0]))) {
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
