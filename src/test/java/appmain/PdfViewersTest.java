package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import javax.swing.JEditorPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.annotations.Annotation;
import org.icepdf.core.pobjects.annotations.AnnotationFactory;
import org.icepdf.core.pobjects.annotations.SquareAnnotation;
import org.icepdf.ri.common.SwingController;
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

	@Test
	void viewerShowsThePdf() throws Exception {
		String pdf = CadesPadesSignerTest.pdf(tmp, "atto.pdf");
		CompletableFuture<String> seen = CompletableFuture.supplyAsync(() -> {
			PdfViewerDialog v = SwingDriver.waitWindow(PdfViewerDialog.class);
			String title = v.getTitle();
			SwingDriver.onEdt(() -> v.setVisible(false));
			return title;
		});
		PdfViewerDialog dlg = new PdfViewerDialog(null, pdf);
		assertTrue(dlg.display());
		dlg.dispose();
		assertEquals("atto.pdf", seen.get());
	}

	@Test
	void conformityShownSideBySideAndConfirmed() throws Exception {
		String pdf = CadesPadesSignerTest.pdf(tmp, "atto.pdf");
		File xml = tmp.resolve("DatiAtto.xml").toFile();
		Files.writeString(xml.toPath(), "<DatiAtto><Oggetto>Decreto ingiuntivo</Oggetto><Valore valuta=\"EUR\">1500</Valore></DatiAtto>");
		CompletableFuture<String> user = CompletableFuture.supplyAsync(() -> {
			ConformityDialog c = SwingDriver.waitWindow(ConformityDialog.class);
			SwingDriver.later(c::showComparison);
			PdfXmlComparisonDialog cmp = SwingDriver.waitWindow(PdfXmlComparisonDialog.class);
			String html = find(cmp.getContentPane(), JEditorPane.class).getText();
			SwingDriver.onEdt(() -> cmp.setVisible(false));
			SwingDriver.onEdt(() -> {
				c.confirmBox.setSelected(true);
				c.getRootPane().getDefaultButton().doClick();
			});
			return html;
		});
		ConformityDialog dlg = new ConformityDialog(null, new File(pdf), xml);
		assertTrue(dlg.showCentered());
		assertTrue(dlg.confirmBox.isSelected());
		dlg.dispose();
		String html = user.get();
		assertTrue(html.contains("Decreto ingiuntivo"), html);
		assertTrue(html.contains("1500") && html.contains("EUR"), html);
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
