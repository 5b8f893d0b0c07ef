package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.StubServer;

/**
 * Against the download and update area stand-in (a copy of stubs/data): the start-up refresh of a start whose
 * last refresh is old, "Aggiorna elenco atti" and "Controllo presenza aggiornamenti" from the menu.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppSettingsNetworkTest {
	static StubServer stub;
	static Path data, table;
	static ProgramStart program;
	static List<String> startQuestions;

	@BeforeAll
	static void start() throws Exception {
		data = Files.createTempDirectory("slpct-stub");
		ProgramStart.copyTree(Paths.get("stubs", "data"), data);
		stub = new StubServer(0, data).start();
		// the schema sets of the working folder, with an older acts table
		Path sets = Files.createTempDirectory("slpct-app");
		Path set = sets.resolve(AppSettings.configuredSchemaVersion);
		ProgramStart.copyTree(Paths.get("src/main/dist", AppSettings.configuredSchemaVersion), set);
		table = set.resolve("ElencoAtti.tbl");
		makeOld(table);
		AppSettings.schemaSetsDir = sets.toString() + File.separator;
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(1))) { // the update offered: "No"
			program = new ProgramStart("license-accepted=S\napp-curr-version=1.29.5\nlast-codfisc-sender=RSSMRA80A01H501U\n"
					+ "last-checkupdate=20000101\nlast-checkupdateatti=20000101\nurl-download-base=" + stub.base() + "/dl/\nurl-update-base="
					+ stub.base() + "/dl/\n", null);
			startQuestions = answerer.questions;
		}
	}

	@AfterAll
	static void stop() {
		stub.stop();
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;
	}

	/** the acts table without its last row */
	static void makeOld(Path table) throws Exception {
		List<String> rows = Files.readAllLines(table, java.nio.charset.StandardCharsets.ISO_8859_1);
		Files.write(table, rows.subList(0, rows.size() - 1), java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	static byte[] served(String path) throws Exception {
		return Files.readAllBytes(data.resolve("dl").resolve(path));
	}

	@Test
	@Order(1)
	void startUpRefreshesActsAndOfficesAndOffersTheUpdate() throws Exception {
		assertArrayEquals(served("Catalogo_servizi/" + AppSettings.configuredSchemaVersion + "/ElencoAtti.tbl"), Files.readAllBytes(table));
		assertArrayEquals(served("Catalogo_servizi/uffici.xml"), Files.readAllBytes(program.all.resolve("uffici.xml")));
		assertArrayEquals(served("Catalogo_servizi/qc_uffici.xml"), Files.readAllBytes(program.all.resolve("qc_uffici.xml")));
		assertEquals("gdp.prova@pec.example", OfficeCertUpdater.getOfficeEmail("0000000002"), "the stand-in's office list is loaded");
		assertEquals(DateUtils.today(), program.ini("last-checkupdateatti"));
		assertEquals(DateUtils.today(), program.ini("last-checkupdate"));
		assertEquals(1, startQuestions.size(), startQuestions.toString());
		assertTrue(startQuestions.get(0).contains("1.29.6"), startQuestions.get(0));
		assertTrue(program.frame.isDisplayable(), "\"No\" keeps the program open");
	}

	@Test
	@Order(2)
	void actsListFromTheMenu() throws Exception {
		makeOld(table);
		AppSettings.setPropertyInFile(program.docs.resolve("slpct.ini").toString(), "last-checkupdateatti", "20000101");
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(0))) {
			SwingUtilities.invokeAndWait(SwingDriver.menuItem(program.frame, "Aggiorna elenco atti")::doClick);
			assertTrue(answerer.questions.get(1).startsWith("Elenco atti aggiornato con successo"), answerer.questions.toString());
		}
		assertArrayEquals(served("Catalogo_servizi/" + AppSettings.configuredSchemaVersion + "/ElencoAtti.tbl"), Files.readAllBytes(table));
		assertEquals(DateUtils.today(), program.ini("last-checkupdateatti"));
	}

	@Test
	@Order(3)
	void updateCheckFromTheMenuOffersOnlyANewerVersion() throws Exception {
		AppSettings.setPropertyInFile(program.docs.resolve("slpct.ini").toString(), "last-checkupdate", "20000101");
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(1))) {
			SwingUtilities.invokeAndWait(SwingDriver.menuItem(program.frame, "Controllo presenza aggiornamenti")::doClick);
			assertEquals(1, answerer.questions.size());
			assertTrue(answerer.questions.get(0).contains("versione 1.29.6"), answerer.questions.get(0));
		}
		assertTrue(program.frame.isDisplayable());
		assertEquals(DateUtils.today(), program.ini("last-checkupdate"));

		// the area offers the installed version: nothing to ask
		Files.writeString(data.resolve("dl/versione.txt"), "1.29.5\n");
		try (DialogAnswerer answerer = new DialogAnswerer()) {
			SwingUtilities.invokeAndWait(SwingDriver.menuItem(program.frame, "Controllo presenza aggiornamenti")::doClick);
			assertEquals(1, answerer.questions.size());
			assertTrue(answerer.questions.get(0).startsWith("Nessun aggiornamento disponibile"), answerer.questions.get(0));
		}
		assertTrue(program.frame.isDisplayable());
	}
}
