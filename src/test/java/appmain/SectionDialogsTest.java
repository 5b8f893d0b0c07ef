package appmain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;

/**
 * The "modifica" item of the deposit note of J40 (DepositNoteAutoDialog): a section edited in SectionEditDialog
 * replaces the generated text.
 */
class SectionDialogsTest {

	/**
	 * J40 from the program's start: with no main act chosen, "Crea busta" on the deposit panel makes the deposit note
	 * the main act; after "Firma tutto" its "Nota di deposito" -> "modifica" edits a section: the regenerated note
	 * carries it and is signed again; the next envelope's note carries no case number of the first
	 */
	@Test
	void depositNoteSectionEditedReachesTheSignedNote() throws Exception {
		ProgramStart start = new ProgramStart(ProgramStart.iniText("keystore-p12=S\nFirmaRemotaNoWarning=S\n"), "<Avvocato mittente=\"true\">"
				+ "<Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale><Indirizzi><Indirizzo>"
				+ "<Localita>Roma</Localita></Indirizzo></Indirizzi></Avvocato>");
		Path busta = start.envelope("RSSMRA80A01H501U", "Memoria Bianchi", "0000000001", "", "contratto.pdf", "documento 1.pdf");
		String p12 = start.docs.resolve("firma.p12").toString();
		SigningKeys.valid("ROSSI MARIO", "RSSMRA80A01H501U").writePkcs12(p12, "segreta");
		String note = busta.resolve("NotaDeposito.pdf").toString();
		try {
			ParentDialog dlg = ProgramStart.creaBusta(start.toDepositPanel(busta));
			assertEquals(note, AppSettings.bustaFileName);
			assertEquals("File firmati con successo", ProgramStart.signAll(dlg, p12, "segreta"));
			// the office, the case's number and year of the act's form, the sender, the files as links (their signed names) and the sender's town
			String text = text(note).replace("\n", " ");
			assertTrue(text.startsWith("Tribunale Ordinario di Prova CONTENZIOSO CIVILE R.G. n. 1234/2025 NOTA DI DEPOSITO Il sottoscritto Avv. Mario Rossi deposita: 1. \"contratto.pdf.p7m\" "
					+ "2. \"documento 1.pdf.p7m\" Roma, "), text);
			ArrayList<String> links = new ArrayList<>();
			try (PDDocument doc = PDDocument.load(new File(note))) {
				for (PDAnnotation a : doc.getPage(0).getAnnotations())
					if (a instanceof PDAnnotationLink)
						links.add(((PDActionURI) ((PDAnnotationLink) a).getAction()).getURI());
			}
			assertEquals(List.of("contratto%2Epdf%2Ep7m", "documento 1%2Epdf%2Ep7m"), links);

			SwingDriver.click(dlg.getContentPane(), "btNotaDep");
			SwingDriver.later(((JMenuItem) dlg.noteEditPopupMenu.getComponent(0))::doClick);
			DepositNoteAutoDialog d = SwingDriver.waitWindow(DepositNoteAutoDialog.class);
			SwingDriver.onEdt(() -> d.getCbEleNotaDeposito().setSelectedIndex(1));
			SwingDriver.click(d.getContentPane(), "btNotaDepEdit");
			SectionEditDialog s = SwingDriver.waitWindow(SectionEditDialog.class);
			assertEquals("Il sottoscritto Avv. Mario Rossi deposita:\n", s.textArea.getText());
			SwingDriver.type(s.getContentPane(), "edTesto", "Il sottoscritto Avv. Mario Rossi deposita i seguenti documenti:\n");
			SwingDriver.click(s.getContentPane(), "btConferma");
			SwingDriver.waitClosed(s);
			SwingDriver.click(d.getContentPane(), "btConferma");
			SwingDriver.waitClosed(d);
			SwingDriver.sleep(1000);

			assertTrue(text(note).contains("deposita i seguenti documenti"), text(note));
			byte[] signed = (byte[]) new CMSSignedData(Files.readAllBytes(Path.of(note + ".p7m"))).getSignedContent().getContent();
			assertArrayEquals(Files.readAllBytes(Path.of(note)), signed, "the signed note is the edited one");

			// a second envelope in the session, an act with no case number: its note has none
			SwingDriver.onEdt(dlg::dispose);
			Path second = start.envelope("RSSMRA80A01H501U", "Istanza Bianchi", "0000000001", "");
			Files.writeString(second.resolve("DatiAtto.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:AttoGenerico xmlns:p=\"http://schemi."
					+ "processotelematico.giustizia.it/sicid/atti/generico\" xmlns:pt=\"" + SchemaReaderTest.NS_TA + "\"><pt:procedimento"
					+ " ruolo=\"ContenziosoCivile\" ufficio=\"0000000001\"/></p:AttoGenerico>");
			Files.writeString(second.resolve("DatiAtto.ini"), Files.readString(second.resolve("DatiAtto.ini")).replace("ME001", "AG001"));
			ProgramStart.creaBusta(start.toDepositPanel(second, 0)); // "Proseguire comunque?" Si
			assertTrue(text(AppSettings.bustaFileName).startsWith("Tribunale Ordinario di Prova\nIl sottoscritto"), text(AppSettings.bustaFileName));
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
			AppSettings.exportDir = null;
		}
	}

	static String text(String pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(pdf))) {
			return new PDFTextStripper().getText(doc);
		}
	}
}
