package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The start from the portal (slpctstart:source=FROMCASSAZIONENET&codiceFiscale=…&ufficio=…&registro=…&cartabia=N): the
 * first screen is preset (an unknown sender is inserted first, then registry, rite and the generic act); web look with the side
 * menu in place of the menu bar, whose buttons reach the main window's actions ("Informazioni su" opens About); the case's
 * number, sub-procedure and year (numeroFascicolo, subProcedimento, annoFascicolo) fill the act's form and its DatiAtto.xml.
 */
class WebSideMenuTest {

	@AfterAll
	static void reset() {
		for (Window w : Window.getWindows())
			w.dispose();
		eswebgrafic.Settings.webMode = false;
		AppSettings.schemaSetsDir = null;
		SlpctLauncher.fromCassazioneNet = false;
		SlpctLauncher.webStart = false;
		SlpctLauncher.senderTaxCode = "";
		SlpctLauncher.ufficioCode = "";
		SlpctLauncher.praPwReg = "";
		SlpctLauncher.cartaBia = Mode.FIRST;
	}

	@Test
	void portalLaunchPresetsTheFirstScreenInTheWebLook() throws Exception {
		Path docs = Files.createTempDirectory("slpct-docs");
		Path all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		Files.write(docs.resolve("slpct.ini"), ("license-accepted=S\napp-curr-version=1.29.5\nlast-codfisc-sender=RSSMRA80A01H501U\nlast-checkupdate=" + today
				+ "\nlast-checkupdateatti=" + today + "\nlast-tipo-des-cartella=tdAnno\ndesk-command=" + new File("stubs/desk.sh").getAbsolutePath() + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		AppSettings.interactiveMode = true;
		// the schema sets of the working folder (the start copies src/main/dist there)
		AppSettings.schemaSetsDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH",
				all.toString(), "slpctstart:source=FROMCASSAZIONENET&codiceFiscale=RSSMRA80A01H501U&xrole=AVV&ufficio=0000000001&registro=SIL&cartabia=N&annoFascicolo=2024&numeroFascicolo=000123&subProcedimento=2" }));
		main.start();
		assertTrue(SwingDriver.answer(JOptionPane.OK_OPTION).contains("\"RSSMRA80A01H501U\" non appartiene"));
		AvvocatoDialog insert = SwingDriver.waitWindow(AvvocatoDialog.class);
		assertEquals("Professionisti: inserimento", insert.getTitle());
		String[][] fields = { { "edCognome", "Rossi" }, { "edNome", "Mario" }, { "edVia", "Via Roma" }, { "edCivico", "1" },
				{ "edCAP", "00100" }, { "edLocalita", "Roma" }, { "edProv", "RM" }, { "edPec", "mario.rossi@pec.example" } };
		for (String[] f : fields)
			SwingDriver.type(insert.getContentPane(), f[0], f[1]);
		SwingDriver.click(insert.getContentPane(), "btConferma");
		main.join(60000);
		MainFrame frame = SwingDriver.waitWindow(MainFrame.class);
		assertTrue(eswebgrafic.Settings.webMode);
		assertFalse(frame.getJMenuBar().isVisible());
		MainMenuPanel panel = frame.getMainContentPane();
		ActPanel first = (ActPanel) panel.searchPanel;
		SwingDriver.onEdt(() -> {
			assertEquals("RSSMRA80A01H501U", first.senderCombo.getSelectedItem());
			assertEquals("Lavoro", first.registroCombo.getSelectedItem());
			assertFalse(first.registroCombo.isEnabled());
			assertEquals("Atto generico / Istanza generica - (AttoGenerico)", String.valueOf(first.attiList.getSelectedValue()));
		});
		assertEquals("0000000001", AppSettings.destinationOfficeCode);
		SwingDriver.click(panel, "btMenuInfo");
		AboutDialog about = SwingDriver.waitWindow(AboutDialog.class);
		SwingDriver.click(about.getContentPane(), "btConferma");
		SwingDriver.waitClosed(about);
		// the case's number and year of the launch stand in the act's form
		SwingDriver.type(panel, "edIdBusta", "Istanza");
		SwingDriver.click(panel, "btAvanti");
		for (int i = 0; i < 100 && SwingDriver.find(panel, "ufficio") == null; i++)
			SwingDriver.sleep(100);
		SwingDriver.click(panel, "btAvanti");
		for (int i = 0; i < 100 && SwingDriver.find(panel, "numero") == null; i++)
			SwingDriver.sleep(100);
		SwingDriver.onEdt(() -> {
			assertEquals("123", ((JTextComponent) SwingDriver.find(panel, "numero")).getText());
			assertEquals("2", ((JTextComponent) SwingDriver.find(panel, "sub")).getText());
			assertEquals("2024", ((JTextComponent) SwingDriver.find(panel, "anno")).getText());
			assertTrue(SwingDriver.find(panel, "numero").isEnabled()); // the optional reference's box starts ticked
		});
		// and reach DatiAtto.xml, valid against the generic act's schema
		Path data = Paths.get(AppSettings.currentEnvelopeDir, "DatiAtto.xml");
		SwingDriver.click(panel, "btAvanti");
		for (int i = 0; i < 100 && !(Files.exists(data) && panel.detailVisible); i++)
			SwingDriver.sleep(100);
		String xml = SchemaReaderTest.validate(SchemaReaderTest.SET + "Atti/AttoGenerico.xsd", Files.readString(data));
		assertTrue(xml.replaceAll(">\\s+<", "><").contains("<riferimentoProcedimento><pt:numero sub=\"2\">123</pt:numero><pt:anno>2024</pt:anno></riferimentoProcedimento>"), xml);
	}
}
