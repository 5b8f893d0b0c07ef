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
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;

/**
 * The "modifica" item of the deposit note (DepositNoteAutoDialog): a section edited in SectionEditDialog
 * replaces the generated text.
 */
class SectionDialogsTest {

	/**
	 * From the program's start: with no main act chosen, "Crea busta" on the deposit panel makes the deposit note
	 * the main act; after "Firma tutto" its "Nota di deposito" -> "modifica" edits a section: the regenerated note
	 * carries it and is signed again; a second "Crea busta" keeps the edit; the envelope
	 * started after "Nuovo" gets a note of its own form, with its case number and without the edit; so does
	 * the one opened with "Apri" after that envelope's note was edited, an act with no case number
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
			assertEquals(note, AppSettings.mainActPath);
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

			assertEquals("Il sottoscritto Avv. Mario Rossi deposita:\n", editDepositSection(dlg, "Il sottoscritto Avv. Mario Rossi deposita i seguenti documenti:\n"));
			SwingDriver.sleep(1000);

			assertTrue(text(note).contains("deposita i seguenti documenti"), text(note));
			byte[] signed = (byte[]) new CMSSignedData(Files.readAllBytes(Path.of(note + ".p7m"))).getSignedContent().getContent();
			assertArrayEquals(Files.readAllBytes(Path.of(note)), signed, "the signed note is the edited one");

			// a second Crea busta of this envelope keeps the edit
			SwingDriver.onEdt(dlg::dispose);
			MainMenuPanel menu = start.frame.getMainContentPane();
			SwingDriver.onEdt(ProgramStart.creaBusta(MainWindowTest.findType(menu, DepositPanel.class))::dispose);
			assertTrue(text(note).contains("deposita i seguenti documenti"), text(note));

			// after "Nuovo" a second Memoria with a case number of its own: its note is built from its own form
			ActPanel first = (ActPanel) menu.searchPanel;
			for (int i = 0; i < 20 && !menu.searchVisible; i++) {
				SwingDriver.click(menu, "btIndietro");
				SwingDriver.sleep(300);
			}
			SwingDriver.click(first, "btNuovo");
			SwingDriver.answer(JOptionPane.YES_OPTION);
			SwingDriver.onEdt(() -> {
				first.cartellaCombo.setSelectedIndex(0);
				first.cartellaCombo.setSelectedItem("Pratica Verdi");
				first.idBustaField.setText("Memoria Verdi");
				for (int i = 0; i < first.attiList.getModel().getSize(); i++)
					if (String.valueOf(first.attiList.getModel().getElementAt(i)).contains("Memoria"))
						first.attiList.setSelectedIndex(i);
			});
			SwingDriver.click(menu, "btAvanti");
			for (int i = 0; i < 100 && SwingDriver.find(menu, "ufficio") == null; i++)
				SwingDriver.sleep(100);
			SwingDriver.onEdt(() -> ((app.widgets.CodedComboBox) SwingDriver.find(menu, "ufficio")).setCode("0000000001"));
			SwingDriver.click(menu, "btAvanti");
			for (int i = 0; i < 100 && SwingDriver.find(menu, "numero") == null; i++)
				SwingDriver.sleep(100);
			SwingDriver.onEdt(() -> {
				((app.widgets.NumericField) SwingDriver.find(menu, "numero")).setDoubleValue(222);
				((JTextComponent) SwingDriver.find(menu, "anno")).setText("2025");
				((JTextComponent) SwingDriver.find(menu, "oggetto")).setText("Memoria istruttoria");
			});
			SwingDriver.click(menu, "btAvanti");
			for (int i = 0; i < 100 && !menu.detailVisible; i++)
				SwingDriver.sleep(100);
			ParentDialog dlg2 = ProgramStart.creaBusta(MainWindowTest.findType(menu, DepositPanel.class));
			String second = text(AppSettings.mainActPath).replace("\n", " ");
			assertTrue(second.startsWith("Tribunale Ordinario di Prova CONTENZIOSO CIVILE R.G. n. 222/2025 NOTA DI DEPOSITO Il sottoscritto Avv. Mario Rossi deposita: "), second);

			// its note edited, then "Apri" of an act with no case number: its note has none, nor the edit
			editDepositSection(dlg2, "Il sottoscritto Avv. Mario Rossi deposita con la presente:\n");
			SwingDriver.onEdt(dlg2::dispose);
			Path third = start.envelope("RSSMRA80A01H501U", "Istanza Bianchi", "0000000001", "");
			Files.writeString(third.resolve("DatiAtto.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:AttoGenerico xmlns:p=\"http://schemi."
					+ "processotelematico.giustizia.it/sicid/atti/generico\" xmlns:pt=\"" + SchemaReaderTest.NS_TA + "\"><pt:procedimento"
					+ " ruolo=\"ContenziosoCivile\" ufficio=\"0000000001\"/></p:AttoGenerico>");
			Files.writeString(third.resolve("DatiAtto.ini"), Files.readString(third.resolve("DatiAtto.ini")).replace("ME001", "AG001"));
			ProgramStart.creaBusta(start.toDepositPanel(third, 0)); // "Proseguire comunque?" Si
			assertTrue(text(AppSettings.mainActPath).startsWith("Tribunale Ordinario di Prova\nIl sottoscritto Avv. Mario Rossi deposita:\n"), text(AppSettings.mainActPath));
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
			AppSettings.schemaSetsDir = null;
		}
	}

	/** "Nota di deposito" -> "modifica" of the signing window: the section "deposito" replaced by text; its text before */
	static String editDepositSection(ParentDialog dlg, String text) {
		SwingDriver.click(dlg.getContentPane(), "btNotaDep");
		SwingDriver.later(((JMenuItem) dlg.noteEditPopupMenu.getComponent(0))::doClick);
		DepositNoteAutoDialog d = SwingDriver.waitWindow(DepositNoteAutoDialog.class);
		SwingDriver.onEdt(() -> d.getCbEleNotaDeposito().setSelectedIndex(1));
		SwingDriver.click(d.getContentPane(), "btNotaDepEdit");
		SectionEditDialog s = SwingDriver.waitWindow(SectionEditDialog.class);
		String before = s.textArea.getText();
		SwingDriver.type(s.getContentPane(), "edTesto", text);
		SwingDriver.click(s.getContentPane(), "btConferma");
		SwingDriver.waitClosed(s);
		SwingDriver.click(d.getContentPane(), "btConferma");
		SwingDriver.waitClosed(d);
		return before;
	}

	static String text(String pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(pdf))) {
			return new PDFTextStripper().getText(doc);
		}
	}
}
