package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J40 deposit note, generated as PDF from the deposit data (the relata: ModesRelataTest; the NIR: DepositPanelTest).
 */
class PdfFilingGeneratorTest {
	static final String SENDER = "RSSMRA80A01H501U";

	@TempDir
	Path tmp;
	String dir;
	Lawyer lawyer;

	@BeforeEach
	void setUp() {
		AppSettings.interactiveMode = false;
		AppSettings.tempDir = tmp.toString();
		dir = tmp.toString() + File.separator;
		AppSettings.baseDir = dir;
		AppSettings.baseDir2 = dir;
		lawyer = new Lawyer();
		lawyer.firstName = "Mario";
		lawyer.surname = "Rossi";
		lawyer.taxCode = SENDER;
		lawyer.city = "mario.rossi@pec.it";
		lawyer.store.city = "Roma";
		lawyer.assignedIds = new Vector();
		AppSettings.columnTypes = new Vector();
		AppSettings.columnTypes.add(lawyer);
		AppSettings.documentsList = AppSettings.columnTypes;
		AppSettings.envelopeSizeText = SENDER;
		AppSettings.registryName = "TRIBUNALE ORDINARIO DI ROMA";
		AppSettings.attachments = new Vector();
		PdfFilingGenerator.noteCached = false;
		PdfFilingGenerator.relataCached = false;
	}

	ActData act(String name, ActType type) throws Exception {
		ActData a = new ActData();
		a.fileName = dir + name;
		a.type = type;
		Files.writeString(Path.of(a.fileName), "contenuto di " + name);
		AppSettings.attachments.add(a);
		return a;
	}

	static String text(String pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(pdf))) {
			return new PDFTextStripper().getText(doc);
		}
	}

	@Test
	void depositNoteListsTheFilesAsLinksWithHashes() throws Exception {
		AppSettings.fileSuffix = "1234"; // numero e anno di ruolo (PRANUMRUO, PRAANNORUO o il riferimento al procedimento nel form)
		AppSettings.fileStatus = "2026";
		act("memoria.pdf", ActType.taSemplice);
		act("documento 1.pdf", ActType.taSemplice);
		String pdf = dir + "NotaDeposito.pdf";

		new PdfFilingGenerator().generateDepositNote(pdf, true);

		String text = text(pdf).replace("\n", " ");
		assertTrue(text.contains("TRIBUNALE ORDINARIO DI ROMA"), text);
		assertTrue(text.contains("R.G. n. 1234/2026"), text);
		assertTrue(text.contains("NOTA DI DEPOSITO"), text);
		assertTrue(text.contains("Il sottoscritto Avv. Mario Rossi"), text);
		String sha256 = java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(Path.of(dir + "memoria.pdf"))));
		assertTrue(text.contains("1. \"memoria.pdf\" (hash:" + sha256 + ")"), text);
		assertTrue(text.contains("2. \"documento 1.pdf\""), text);
		assertTrue(text.contains("Roma, "), text);
		ArrayList<String> links = new ArrayList<>();
		try (PDDocument doc = PDDocument.load(new File(pdf))) {
			for (PDAnnotation a : doc.getPage(0).getAnnotations())
				if (a instanceof PDAnnotationLink)
					links.add(((PDActionURI) ((PDAnnotationLink) a).getAction()).getURI());
		}
		assertEquals(java.util.List.of("memoria%2Epdf", "documento 1%2Epdf"), links);
	}
}
