package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import javax.swing.JList;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * J47 Relata di notifica via PEC: the program started with SLPCT_RELATANOTIFICA offers the single act, opens its
 * form from ESRelataNotifica.xsd, reads notifier, parties and recipients from the act's XML and writes the relata
 * PDF with the sender's title, signed in the "Firma file" window.
 */
class ModesRelataTest {

	static final String NS = "http://schemi.vendor.example/relatanotifica/v1";

	static final String DATI = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RelataNotifica xmlns=\"" + NS + "\">"
			+ "<QualificaMittenteRelata><Avvocato><ParteAssistita><PersonaGiuridica><denominazione>Alfa srl</denominazione>"
			+ "<codiceFiscale>01234567890</codiceFiscale></PersonaGiuridica></ParteAssistita></Avvocato></QualificaMittenteRelata>"
			+ "<AvvocatoControparte ID=\"A1\"><nome>Luigi</nome><cognome>Verdi</cognome><codiceFiscale>VRDLGU70A01H501X</codiceFiscale>"
			+ "<indirizzoPec>verdi@pec.example</indirizzoPec><pubblicoElenco>REGINDE</pubblicoElenco></AvvocatoControparte>"
			+ "<SoggettoNotificato><PersonaFisica><denominazione>Bianchi Gianni</denominazione><codiceFiscale>BNCGNN60A01H501Y</codiceFiscale></PersonaFisica>"
			+ "<NotificaDiretta><indirizzoPec>bianchi@pec.example</indirizzoPec><pubblicoElenco>INIPEC</pubblicoElenco></NotificaDiretta></SoggettoNotificato>"
			+ "<SoggettoNotificato><PersonaGiuridica><denominazione>Beta spa</denominazione><codiceFiscale>09876543210</codiceFiscale></PersonaGiuridica>"
			+ "<PressoDomicilioEletto><Avvocato ref=\"A1\"/></PressoDomicilioEletto></SoggettoNotificato>"
			+ "<Procedimento>R.G. 123/2024 Tribunale di Firenze</Procedimento><AttoNotificato id=\"ATTO1234567890123456\"/></RelataNotifica>";

	@Test
	void relataFromItsLaunchArgumentToThePdf() throws Exception {
		Path docs = Files.createTempDirectory("slpct-relata");
		Path all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		Files.write(docs.resolve("slpct.ini"), ("license-accepted=S\napp-curr-version=1.29.5\nlast-codfisc-sender=RSSMRA80A01H501U\n"
				+ "last-tipo-des-cartella=tdAnno\nlast-checkupdate=" + today + "\nlast-checkupdateatti=" + today + "\n").getBytes(StandardCharsets.ISO_8859_1));
		Files.write(docs.resolve("Avvocati.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\">"
				+ "<Titolo>Dott.</Titolo><Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale>"
				+ "<IndirizzoPec>mario.rossi@pec.example</IndirizzoPec></Avvocato></Avvocati>").getBytes(StandardCharsets.UTF_8));
		AppSettings.exportDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_RELATANOTIFICA", "SLPCT_DOCS_PATH", docs.toString(),
				"SLPCT_ALLUSERS_PATH", all.toString() }));
		main.start();
		main.join(60000);
		MainFrame frame = SwingDriver.waitWindow(MainFrame.class);
		try {
			assertTrue(AppSettings.relataMode);
			MainMenuPanel menu = frame.getMainContentPane();
			ActPanel acts = (ActPanel) menu.searchPanel;
			JList list = MainWindowTest.findType(acts, JList.class);
			assertEquals(1, list.getModel().getSize());
			assertTrue(list.getModel().getElementAt(0).toString().contains("Relata di notifica via pec"));

			// "Nome relata", then Avanti: the form of ESRelataNotifica.xsd
			SwingDriver.type(acts, "edIdBusta", "rel1");
			SwingDriver.click(menu, "btAvanti");
			for (int i = 0; i < 100 && (menu.searchVisible || AppSettings.baseDir2 == null || AppSettings.baseDir2.length() == 0); i++)
				SwingDriver.sleep(100);
			SwingDriver.sleep(500);
			assertTrue(!menu.searchVisible, "the relata form is shown");
			assertTrue(AppSettings.baseDir2.contains("rel1"), AppSettings.baseDir2);

			// the act's XML as the form writes it is valid against the shipped schema
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
					.newSchema(new StreamSource(AppSettings.openResourceStream("ESRelataNotifica.xsd"))).newValidator()
					.validate(new StreamSource(new java.io.StringReader(DATI)));

			// notifier, parties and recipients read from it as "Firma file" does, then the relata PDF
			Method check = MainMenuPanel.class.getDeclaredMethod("checkQualificaAndNotifiche", Document.class, boolean.class, String[].class);
			check.setAccessible(true);
			String[] erm = new String[1];
			assertEquals(Boolean.TRUE, check.invoke(menu, XmlUtils.parseDocument(DATI), true, erm), erm[0]);
			assertEquals(SenderRole.LAWYER, AppSettings.currentTask.senderRole);
			assertEquals(2, AppSettings.currentTask.recipients.size());

			new File(AppSettings.baseDir2).mkdirs(); // the envelope folder, made when the act is saved
			ActData act = new ActData();
			act.type = ActType.taAttoDaNotificarePW;
			act.fileName = AppSettings.baseDir2 + "Citazione.pdf";
			act.filePath = "atto di citazione";
			AppSettings.attachments = new Vector();
			AppSettings.attachments.add(act);
			AppSettings.generateRelata(false);
			File pdf = new File(AppSettings.baseDir2, "RelataNotifica.pdf");
			assertTrue(pdf.exists());
			String text;
			try (PDDocument doc = PDDocument.load(pdf)) {
				text = new PDFTextStripper().getText(doc).replaceAll("\\s+", " ");
			}
			assertTrue(text.contains("Io sottoscritto Dott. Mario Rossi"), text);
			assertTrue(text.contains("HO NOTIFICATO"), text);
			assertTrue(text.contains("atto di citazione"), text);
			assertTrue(text.contains("Bianchi Gianni"), text);
			assertTrue(text.contains("Luigi Verdi"), text);
			assertTrue(text.contains("mario.rossi@pec.example"), text);

			// "Firma file" with a PKCS#12 key; "Modifica relata" regenerates the relata and signs it again;
			// "Chiudi notifica" leaves the empty Atto.enc
			Files.copy(pdf.toPath(), Paths.get(act.fileName));
			String p12 = docs.resolve("firma.p12").toString();
			SigningKeys.valid("ROSSI MARIO", "RSSMRA80A01H501U").writePkcs12(p12, "segreta");
			AppSettings.setPropertyInFile(AppSettings.getSlpctIniPath(), "keystore-p12", "S");
			AppSettings.enableCache = true;
			AppSettings.envelopeSizeText = "RSSMRA80A01H501U";
			SwingDriver.later(() -> new ParentDialog(800, 600, "Citazione.pdf").setVisible(true));
			ParentDialog dlg = SwingDriver.waitWindow(ParentDialog.class);
			SwingDriver.later(() -> ParentDialog.onSignEverything(dlg, null));
			CertificateDialog cd = SwingDriver.waitWindow(CertificateDialog.class);
			SwingDriver.onEdt(() -> {
				cd.fileField.setText(p12);
				cd.passwordField.setText("segreta");
				new ConfirmAction(cd).actionPerformed(null);
			});
			ActData relata = (ActData) AppSettings.attachments.get(1);
			for (int i = 0; i < 100 && !relata.signed; i++)
				SwingDriver.sleep(100);
			String signed = AppSettings.baseDir2 + "RelataNotifica_signed.pdf";
			assertEquals(1, CadesPadesSignerTest.verifyPdf(signed).size());
			SwingDriver.click(dlg, "btEditRelata");
			RelataCustomDialog custom = SwingDriver.waitWindow(RelataCustomDialog.class);
			SwingDriver.onEdt(() -> {
				custom.relataTexts.copyFrom(PdfFilingGenerator.relataNotice);
				custom.relataTexts.declarationText = "Dichiarazione modificata";
				custom.modified = true;
			});
			SwingDriver.click(custom, "btConferma");
			SwingDriver.waitClosed(custom);
			SwingDriver.sleep(1000);
			try (PDDocument doc = PDDocument.load(new File(signed))) {
				assertTrue(new PDFTextStripper().getText(doc).contains("Dichiarazione modificata"));
			}
			assertEquals(1, CadesPadesSignerTest.verifyPdf(signed).size());
			SwingDriver.click(dlg, "btCreaRelata");
			SwingDriver.answer(javax.swing.JOptionPane.NO_OPTION);
			SwingDriver.waitClosed(dlg);
			assertEquals(0, new File(AppSettings.baseDir2, "Atto.enc").length());
			assertTrue(new File(AppSettings.baseDir2, "Atto.enc").exists());
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		}
	}
}
