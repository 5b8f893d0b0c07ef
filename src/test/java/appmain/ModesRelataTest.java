package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import app.widgets.CodedComboBox;

/**
 * Relata di notifica via PEC and "Modifica relata": the program started with SLPCT_RELATANOTIFICA asks for
 * the relata's name, opens the form of ESRelataNotifica.xsd, where the user enters the party, two recipients and
 * picks the notified acts; "Avanti" writes DatiAtto.xml valid against the schema; "Firma file" signs the acts and
 * the relata PDF, "Modifica relata" re-signs it with the edited section, "Chiudi notifica" leaves the empty Atto.enc;
 * "Invia Deposito" then hands the signed relata and acts for the notified subjects to the mail client (the desk stand-in).
 */
class ModesRelataTest {

	/**
	 * Starts the program in relata mode on a new documents folder (sender Dott. Mario Rossi) and opens the form of the
	 * relata "rel1"; the name left empty is asked first.
	 */
	static MainMenuPanel startRelata(Path docs, String ini) throws Exception {
		Path all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		Files.write(docs.resolve("slpct.ini"), ("license-accepted=S\napp-curr-version=1.29.5\nlast-codfisc-sender=RSSMRA80A01H501U\n"
				+ "last-tipo-des-cartella=tdAnno\nlast-checkupdate=" + today + "\nlast-checkupdateatti=" + today + "\n" + ini)
				.getBytes(StandardCharsets.ISO_8859_1));
		Files.write(docs.resolve("Avvocati.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\">"
				+ "<Titolo>Dott.</Titolo><Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale>"
				+ "<IndirizzoPec>mario.rossi@pec.it</IndirizzoPec></Avvocato></Avvocati>").getBytes(StandardCharsets.UTF_8));
		AppSettings.schemaSetsDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_RELATANOTIFICA", "SLPCT_DOCS_PATH", docs.toString(),
				"SLPCT_ALLUSERS_PATH", all.toString() }));
		main.start();
		main.join(60000);
		MainMenuPanel menu = SwingDriver.waitWindow(MainFrame.class).getMainContentPane();
		SwingDriver.click(menu, "btAvanti");
		String msg = SwingDriver.dismissMessage();
		assertTrue(msg != null && msg.contains("Il nome della relata e' un campo obbligatorio"), msg);
		SwingDriver.type(menu.searchPanel, "edIdBusta", "rel1");
		SwingDriver.click(menu, "btAvanti");
		for (int i = 0; i < 100 && menu.searchVisible; i++)
			SwingDriver.sleep(100);
		SwingDriver.sleep(500);
		assertFalse(menu.searchVisible, "the relata form is shown");
		return menu;
	}

	/** "Nuovo" of the n-th table of the form: the row's dialog */
	static WizardDialog newRow(Container form, int n) {
		List<RowTablePanel> tables = new ArrayList<>();
		collect(form, tables);
		SwingDriver.click(tables.get(n), "btNuovo");
		return SwingDriver.waitWindow(WizardDialog.class);
	}

	static void collect(Container c, List<RowTablePanel> tables) {
		for (Component k : c.getComponents())
			if (k instanceof RowTablePanel)
				tables.add((RowTablePanel) k);
			else if (k instanceof Container)
				collect((Container) k, tables);
	}

	/** the shown field of that name (the hidden options of a choice carry the same names) */
	static void put(Container c, String name, String text) {
		for (Component k : c.getComponents())
			if (name.equals(k.getName()) && k.isShowing())
				SwingDriver.onEdt(() -> ((javax.swing.text.JTextComponent) k).setText(text));
			else if (k instanceof Container)
				put((Container) k, name, text);
	}

	static void confirmRow(WizardDialog row) {
		SwingDriver.click(row.getContentPane(), "btAvanti");
		SwingDriver.waitClosed(row);
	}

	static void recipient(Container form, boolean legalEntity, String name, String code, String pec) {
		WizardDialog row = newRow(form, 2);
		if (legalEntity)
			SwingDriver.click(row.getContentPane(), "sequence2");
		put(row.getContentPane(), "denominazione", name);
		put(row.getContentPane(), "codiceFiscale", code);
		put(row.getContentPane(), "indirizzoPec", pec);
		SwingDriver.onEdt(() -> ((CodedComboBox) SwingDriver.find(row.getContentPane(), "pubblicoElenco")).setCode("INIPEC"));
		confirmRow(row);
	}

	static void notifiedAct(Container form, File pdf) throws Exception {
		try (PDDocument d = new PDDocument()) {
			d.addPage(new PDPage());
			d.save(pdf);
		}
		WizardDialog row = newRow(form, 3);
		SwingDriver.click(row.getContentPane(), "AttoNotificato_btSfoglia");
		JFileChooser chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && chooser == null)
					chooser = MainWindowTest.findType(w, JFileChooser.class);
			SwingDriver.sleep(100);
		}
		JFileChooser fc = chooser;
		SwingDriver.onEdt(() -> {
			fc.setSelectedFile(pdf);
			fc.approveSelection();
		});
		SwingDriver.sleep(300);
		confirmRow(row);
	}

	static String text(String pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(pdf))) {
			return new PDFTextStripper().getText(doc).replaceAll("\\s+", " ");
		}
	}

	@Test
	void relataFromItsLaunchArgumentToThePdf() throws Exception {
		Path docs = Files.createTempDirectory("slpct-relata");
		MainMenuPanel menu = startRelata(docs, "keystore-p12=S\nFirmaRemotaNoWarning=S\nmailclient=thunderbird\nthunderbird-path="
				+ ProgramStart.desk() + "\nmailclientcheckaccount-nowarning=S\n");
		try {
			Container form = menu;
			WizardDialog party = newRow(form, 0);
			SwingDriver.type(party.getContentPane(), "denominazione", "Verdi Luca");
			SwingDriver.type(party.getContentPane(), "codiceFiscale", "VRDLCU70A01H501E");
			confirmRow(party);
			recipient(form, false, "Bianchi Gianni", "BNCGNN60A01H501P", "bianchi@pec.it");
			recipient(form, true, "Beta spa", "09876543217", "beta@pec.it");
			SwingDriver.type(form, "Procedimento", "R.G. 123/2024 Tribunale di Firenze");
			notifiedAct(form, docs.resolve("Citazione.pdf").toFile());
			notifiedAct(form, docs.resolve("Procura.pdf").toFile());

			// the last "Avanti" writes DatiAtto.xml, valid against the shipped schema
			SwingDriver.click(menu, "btAvanti");
			for (int i = 0; i < 100 && !menu.detailVisible; i++)
				SwingDriver.sleep(100);
			assertTrue(menu.detailVisible, "the envelope panel follows the form");
			String dir = AppSettings.currentEnvelopeDir;
			assertTrue(dir.contains("rel1"), dir);
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
					.newSchema(new StreamSource(AppSettings.openResourceStream("ESRelataNotifica.xsd"))).newValidator()
					.validate(new StreamSource(new File(dir, "DatiAtto.xml")));

			// "Firma file" with a PKCS#12 key: the acts, then the relata generated from them
			SwingDriver.click(menu, "btCreaBusta");
			ParentDialog dlg = SwingDriver.waitWindow(ParentDialog.class);
			String p12 = docs.resolve("firma.p12").toString();
			SigningKeys.valid("ROSSI MARIO", "RSSMRA80A01H501U").writePkcs12(p12, "segreta");
			SwingDriver.click(dlg.getContentPane(), "btFirmaTutto");
			SwingDriver.later(((javax.swing.JMenuItem) dlg.signPopupMenu.getComponent(1))::doClick); // "tutto"
			CertificateDialog cd = SwingDriver.waitWindow(CertificateDialog.class);
			SwingDriver.onEdt(() -> {
				cd.fileField.setText(p12);
				cd.passwordField.setText("segreta");
				new ConfirmAction(cd).actionPerformed(null);
			});
			assertEquals("File firmati con successo", SwingDriver.answer(JOptionPane.OK_OPTION));
			String signed = dir + "RelataNotifica_signed.pdf";
			assertEquals(1, CadesPadesSignerTest.verifyPdf(signed).size());
			String text = text(signed);
			assertTrue(text.contains("Io sottoscritto Dott. Mario Rossi"), text);
			assertTrue(text.contains("difensore di Verdi Luca (C.F. VRDLCU70A01H501E)"), text);
			assertTrue(text.contains("HO NOTIFICATO"), text);
			assertTrue(text.contains("\"Citazione_signed.pdf\" nonché \"Procura_signed.pdf\" a:"), text);
			assertTrue(text.contains("Bianchi Gianni (C.F. BNCGNN60A01H501P)"), text);
			assertTrue(text.contains("Beta spa"), text);
			assertTrue(text.contains("mario.rossi@pec.it"), text);
			assertFalse(text.contains("Avv."), text);

			// "Modifica relata": the edited section replaces the generated one and the relata is signed again
			SwingDriver.click(dlg.getContentPane(), "btEditRelata");
			RelataCustomDialog custom = SwingDriver.waitWindow(RelataCustomDialog.class);
			SwingDriver.onEdt(() -> custom.getSectionCombo().setSelectedIndex(-1)); // no section chosen: the message only
			SwingDriver.click(custom.getContentPane(), "btRelataEdit");
			assertEquals("specificare una sezione da personalizzare", SwingDriver.dismissMessage());
			assertTrue(custom.isShowing());
			SwingDriver.onEdt(() -> custom.getSectionCombo().setSelectedIndex(0));
			SwingDriver.click(custom.getContentPane(), "btRelataEdit");
			SectionEditDialog section = SwingDriver.waitWindow(SectionEditDialog.class);
			SwingDriver.type(section.getContentPane(), "edTesto", "Io sottoscritto Dott. Mario Rossi, difensore di Verdi Luca (testo modificato),");
			SwingDriver.click(section.getContentPane(), "btConferma");
			SwingDriver.waitClosed(section);
			SwingDriver.click(custom.getContentPane(), "btConferma");
			SwingDriver.waitClosed(custom);
			SwingDriver.sleep(1500);
			assertTrue(text(signed).contains("(testo modificato)"));
			assertTrue(text(signed).contains("HO NOTIFICATO"));
			assertEquals(1, CadesPadesSignerTest.verifyPdf(signed).size());

			// "Chiudi notifica": no look at the relata, the empty Atto.enc marks the notification closed
			SwingDriver.click(dlg.getContentPane(), "btCreaRelata");
			assertTrue(SwingDriver.answer(JOptionPane.NO_OPTION).contains("Visualizzare la relata"));
			SwingDriver.waitClosed(dlg);
			assertTrue(new File(dir, "Atto.enc").exists());
			assertEquals(0, new File(dir, "Atto.enc").length());

			// "Invia Deposito": one message of the mail client to the notified subjects, with the signed relata and acts
			long before = ProgramStart.deskLines();
			SwingDriver.click(menu, "btInviaDeposito");
			String call = ProgramStart.deskCallsAfter(before, "-compose");
			assertTrue(call.contains("-compose to='bianchi@pec.it,beta@pec.it',subject='Deposito telematico',attachment='"), call);
			for (String name : new String[] { "Citazione_signed.pdf", "Procura_signed.pdf", "RelataNotifica_signed.pdf" })
				assertTrue(call.contains(new File(dir, name).toURI().toString()), call);
		} finally {
			for (Window w : Window.getWindows())
				w.dispose();
		}
	}
}
