package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.StubServer;

/**
 * Against the download area and office portal stand-in, in the started program: "Aggiorna elenco uffici", the
 * office certificate reloaded from the "Crea busta" window (portal first, then the catalogue); the download area down
 * gives the connection hint. "Aggiorna modelli PDF" is a menu item of the proximity office (ModesSportelloTest).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OfficeCertUpdaterTest {
	static StubServer stub;
	static ProgramStart program;

	@BeforeAll
	static void start() throws Exception {
		stub = new StubServer(0, Paths.get("stubs", "data").toAbsolutePath()).start();
		program = new ProgramStart(ProgramStart.iniText("url-download-base=" + stub.base() + "/dl/\nurl-pst-base=" + stub.base() + "/\n"), null);
	}

	@AfterAll
	static void stop() {
		stub.stop();
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;
	}

	static CourtOffice office(String code) {
		for (Object o : AppSettings.validOffices)
			if (((CourtOffice) o).courtCode.equals(code))
				return (CourtOffice) o;
		return null;
	}

	@Test
	@Order(1)
	void officeListFromTheMenu() throws Exception {
		assertNull(office("0000000002"), "not in the shipped list");
		AppSettings.deleteDirectory(AppSettings.certsDir, true);
		new File(AppSettings.certsDir).delete();
		AppSettings.setPropertyInFile(program.docs.resolve("slpct.ini").toString(), "last-checkupdateatti", "20000101");
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(0))) {
			SwingUtilities.invokeAndWait(SwingDriver.menuItem(program.frame, "Aggiorna elenco uffici")::doClick);
			assertTrue(answerer.questions.get(1).startsWith("Elenco uffici giudiziari aggiornato con successo"), answerer.questions.toString());
		}
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/dl/Catalogo_servizi/uffici.xml")), Files.readAllBytes(program.all.resolve("uffici.xml")));
		assertTrue(Files.isRegularFile(program.all.resolve("qc_uffici.xml")));
		assertTrue(new File(AppSettings.certsDir).isDirectory());
		CourtOffice gdp = office("0000000002");
		assertNotNull(gdp, "office of the stand-in list loaded");
		assertEquals("Giudice di Pace di Prova", gdp.courtName); // description built from type and town
		assertEquals("gdp.prova@pec.example", OfficeCertUpdater.getOfficeEmail("0000000002"));
		assertTrue(gdp.getRegistryCodes().contains("SIGP")); // registry GDP mapped
		assertEquals(DateUtils.today(), program.ini("last-checkupdateatti"));
		assertTrue(OfficeCertUpdater.loadQcOffices());
		assertEquals("Corte di Appello Prova", ((CourtOffice) AppSettings.cassazioneOffices.get(0)).courtName);
	}

	@Test
	@Order(3)
	void certificateReloadedFromTheSigningWindow() throws Exception {
		// "Crea busta" on the deposit panel of an envelope for the office of the list whose certificate is not on the portal
		Path busta = program.envelope("RSSMRA80A01H501U", "Memoria Bianchi", "0000000002", "atto.pdf");
		ParentDialog dlg = ProgramStart.creaBusta(program.toDepositPanel(busta));
		assertEquals("0000000002", AppSettings.destinationOfficeCode);
		File cer = new File(AppSettings.certsDir, "0000000002.cer");
		assertFalse(cer.exists());
		stub.log.clear();
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(0))) {
			SwingDriver.click(dlg.getContentPane(), "btReloadCert");
			for (int i = 0; i < 50 && answerer.questions.size() < 2; i++)
				SwingDriver.sleep(100);
			assertEquals("Certificato riscaricato con successo", answerer.questions.get(1));
		}
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/dl/Catalogo_servizi/certs/0000000002.cer")), Files.readAllBytes(cer.toPath()));
		assertTrue(stub.log.get(0).contains("/PST/"), stub.log.toString());
		assertTrue(stub.log.get(1).contains("/dl/Catalogo_servizi/certs/0000000002.cer"), stub.log.toString());

		// an office with no certificate anywhere: an error, and no empty file left
		AppSettings.destinationOfficeCode = "0000000099";
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(0))) {
			SwingDriver.click(dlg.getContentPane(), "btReloadCert");
			for (int i = 0; i < 50 && answerer.questions.size() < 2; i++)
				SwingDriver.sleep(100);
			assertTrue(answerer.questions.get(1).contains("/dl/Catalogo_servizi/certs/0000000099.cer"), answerer.questions.toString());
		}
		assertFalse(new File(AppSettings.certsDir, "0000000099.cer").exists());
		SwingUtilities.invokeAndWait(dlg::dispose);
	}

	@Test
	@Order(4)
	void downloadAreaDownGivesTheConnectionHint() throws Exception {
		stub.stop();
		MainMenuPanel menu = program.frame.getMainContentPane();
		for (int i = 0; i < 20 && !menu.searchVisible; i++) { // the update items are enabled on the first screen
			SwingDriver.click(menu, "btIndietro");
			SwingDriver.sleep(300);
		}
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(0))) {
			SwingUtilities.invokeAndWait(SwingDriver.menuItem(program.frame, "Aggiorna elenco uffici")::doClick);
			assertTrue(answerer.questions.get(1).contains("Verificare la connessione"), answerer.questions.toString());
		}
	}
}
