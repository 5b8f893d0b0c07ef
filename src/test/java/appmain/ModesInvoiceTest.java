package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Fattura elettronica: an external start whose SLpctExt.ini says FATTURAELE=S opens the invoice form of
 * fatturapa_v1.2.xsd (working folder) with the title "- fattura elettronica" and only the File menu, skips the
 * start-up updates, reads the caller's invoice into the form, names a required field left empty, and saves the form
 * as DatiAtto.xml in the work folder, valid against the schema.
 */
class ModesInvoiceTest {

	static final String INVOICE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<p:FatturaElettronica xmlns:p=\"http://ivaservizi.agenziaentrate.gov.it/docs/xsd/fatture/v1.2\" versione=\"FPR12\">"
			+ "<FatturaElettronicaHeader><DatiTrasmissione><IdTrasmittente><IdPaese>IT</IdPaese>"
			+ "<IdCodice>RSSMRA80A01H501U</IdCodice></IdTrasmittente><ProgressivoInvio>1</ProgressivoInvio>"
			+ "<FormatoTrasmissione>FPR12</FormatoTrasmissione>"
			+ "<CodiceDestinatario>0000000</CodiceDestinatario></DatiTrasmissione><CedentePrestatore><DatiAnagrafici>"
			+ "<IdFiscaleIVA><IdPaese>IT</IdPaese><IdCodice>01234567890</IdCodice></IdFiscaleIVA><Anagrafica>"
			+ "<Denominazione>Studio Rossi</Denominazione></Anagrafica><RegimeFiscale>RF01</RegimeFiscale></DatiAnagrafici>"
			+ "<Sede><Indirizzo>Via Roma 1</Indirizzo><CAP>50100</CAP><Comune>Firenze</Comune>"
			+ "<Nazione>IT</Nazione></Sede></CedentePrestatore><CessionarioCommittente><DatiAnagrafici>"
			+ "<CodiceFiscale>BNCGNN60A01H501P</CodiceFiscale><Anagrafica>"
			+ "<Denominazione>Gianni Bianchi</Denominazione></Anagrafica></DatiAnagrafici><Sede>"
			+ "<Indirizzo>Via Verdi 2</Indirizzo><CAP>50100</CAP><Comune>Firenze</Comune>"
			+ "<Nazione>IT</Nazione></Sede></CessionarioCommittente></FatturaElettronicaHeader><FatturaElettronicaBody>"
			+ "<DatiGenerali><DatiGeneraliDocumento><TipoDocumento>TD06</TipoDocumento><Divisa>EUR</Divisa>"
			+ "<Data>2024-01-31</Data><Numero>1</Numero></DatiGeneraliDocumento></DatiGenerali><DatiBeniServizi>"
			+ "<DettaglioLinee><NumeroLinea>1</NumeroLinea><Descrizione>Onorari</Descrizione>"
			+ "<PrezzoUnitario>100.00</PrezzoUnitario><PrezzoTotale>100.00</PrezzoTotale>"
			+ "<AliquotaIVA>22.00</AliquotaIVA></DettaglioLinee><DatiRiepilogo><AliquotaIVA>22.00</AliquotaIVA>"
			+ "<ImponibileImporto>100.00</ImponibileImporto>"
			+ "<Imposta>22.00</Imposta></DatiRiepilogo></DatiBeniServizi></FatturaElettronicaBody></p:FatturaElettronica>";

	@Test
	void invoiceFromTheExternalIniToDatiAtto() throws Exception {
		Path docs = Files.createTempDirectory("slpct-fatt");
		Path all = Files.createTempDirectory("slpct-all");
		Path work = Files.createTempDirectory("slpct-fattwork");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		// no last-checkupdate: a start-up refresh would be due, but the invoice mode skips it
		Files.write(docs.resolve("slpct.ini"), "license-accepted=S\napp-curr-version=1.29.5\nurl-download-base=http\\://127.0.0.1\\:9/\n"
				.getBytes(StandardCharsets.ISO_8859_1));
		// the schema of the working folder (the start copies src/main/dist there), named by the caller's ini
		String xsd = new File("src/main/dist/fatturapa_v1.2.xsd").getAbsolutePath();
		Files.write(work.resolve("SLpctExt.ini"), ("FATTURAELE=S\nAVVCODFISC=RSSMRA80A01H501U\nROOTSCHEMAFILE=" + xsd.replace("\\", "\\\\") + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		// the invoice the caller hands over in the work folder (filled form of a previous run)
		Files.write(work.resolve("DatiAtto.xml"), INVOICE.getBytes(StandardCharsets.UTF_8));
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "FROMEVOLUZIONISL", work.resolve("busta.zip").toString(),
				"SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH", all.toString() }));
		main.start();
		main.join(60000);
		MainFrame frame = SwingDriver.waitWindow(MainFrame.class);
		try {
			assertTrue(AppSettings.invoiceMode);
			assertTrue(frame.getTitle().endsWith(" - fattura elettronica"), frame.getTitle());
			JMenuBar bar = frame.getJMenuBar();
			int shown = 0;
			for (int i = 0; i < bar.getMenuCount(); i++)
				if (bar.getMenu(i).isVisible())
					shown++;
			assertEquals(1, shown);
			assertEquals("File", bar.getMenu(0).getText());
			assertFalse(Files.exists(Paths.get(AppSettings.baseDir, "slpctlog0.log")) && new String(
					Files.readAllBytes(Paths.get(AppSettings.baseDir, "slpctlog0.log")), StandardCharsets.ISO_8859_1).contains("aggiornamenti"));

			MainMenuPanel menu = frame.getMainContentPane();
			for (int i = 0; i < 100 && menu.searchVisible; i++)
				SwingDriver.sleep(100);
			assertFalse(menu.searchVisible, "the invoice form is shown at once");
			assertEquals(xsd, menu.schemaPath);
			// the page banner names the invoice (the root element is on the first page)
			SwingDriver.onEdt(() -> assertEquals("Fattura elettronica", ((javax.swing.JLabel) SwingDriver.find(menu, "lbMaster")).getText()));

			// a required field left empty is named in a message; the value then entered is what is written
			SwingDriver.type(menu, "ProgressivoInvio", "");
			SwingDriver.click(menu, "btAvanti");
			String msg = SwingDriver.dismissMessage();
			assertTrue(msg != null && msg.contains("Progressivo invio"), msg);
			SwingDriver.type(menu, "ProgressivoInvio", "7");
			File xml = work.resolve("DatiAtto.xml").toFile();
			assertTrue(xml.delete());
			// "Avanti" through the pages; at the end the invoice is saved after "Sì"
			try (DialogAnswerer answers = new DialogAnswerer(Integer.valueOf(0))) {
				for (int i = 0; i < 20 && !xml.exists(); i++) {
					SwingDriver.click(menu, "btAvanti");
					SwingDriver.sleep(300);
				}
				assertEquals("[Salvare eventuali modifiche apportate alla fattura?]", answers.questions.toString());
			}
			assertEquals("7", XmlUtils.parseFile(xml.getPath()).getElementsByTagName("ProgressivoInvio").item(0).getTextContent());
			Element root = XmlUtils.parseFile(xml.getPath()).getDocumentElement();
			assertEquals("FatturaElettronica", root.getLocalName());
			assertEquals("http://ivaservizi.agenziaentrate.gov.it/docs/xsd/fatture/v1.2", root.getNamespaceURI());
			javax.xml.validation.SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(xsd)).newValidator()
					.validate(new javax.xml.transform.stream.StreamSource(xml));
			assertEquals("Gianni Bianchi", XmlUtils.parseFile(xml.getPath()).getElementsByTagName("Denominazione").item(1).getTextContent());
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		}
	}
}
