package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rst.pdfbox.layout.text.K;
import stubs.StubServer;

/** J17 update the office list, J21 (re)download an office certificate, J19 the PDF models, against the stand-in. */
class OfficeCertUpdaterTest {
	static StubServer stub;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		stub = new StubServer(0, Paths.get("stubs", "data").toAbsolutePath()).start();
		AppSettings.downloadBaseUrl = stub.base() + "/dl/";
		OfficeCertUpdater.pstBaseUrl = stub.base() + "/";
		AppSettings.interactiveMode = false;
		AppSettings.outputDir = dir.toString() + File.separator;
		AppSettings.department = AppSettings.outputDir + "certs";
		AppSettings.tempDir = dir.toString();
		new File(AppSettings.department).mkdirs();
	}

	@AfterAll
	static void stop() {
		stub.stop();
	}

	static K office(String code) {
		for (Object o : AppSettings.documentEntries)
			if (((K) o).a.equals(code))
				return (K) o;
		return null;
	}

	@Test
	void updateOfficeList() throws Exception {
		AppSettings.installOffices(false);
		assertTrue(new File(AppSettings.outputDir + "uffici.xml").length() > 0);
		assertTrue(new File(AppSettings.outputDir + "qc_uffici.xml").length() > 0);
		assertTrue(new File(AppSettings.department).isDirectory());
		K gdp = office("0000000002");
		assertNotNull(gdp, "office of the stand-in list loaded");
		assertEquals("Giudice di Pace di Prova", gdp.b); // description built from type and town
		assertEquals("gdp.prova@pec.example", OfficeCertUpdater.getOfficeEmail("0000000002"));
		assertTrue(gdp.b().contains("SIGP")); // registry GDP mapped
		assertEquals(DateUtils.today(), AppSettings.loadProperties(AppSettings.getSlpctIniPath()).getProperty("last-checkupdateatti"));

		AppSettings.annotationEntries.clear();
		assertTrue(OfficeCertUpdater.loadQcOffices());
		assertEquals("Corte di Appello Prova", ((K) AppSettings.annotationEntries.get(0)).b);
	}

	@Test
	void downloadAreaDownGivesTheConnectionHint() {
		String saved = AppSettings.downloadBaseUrl;
		AppSettings.downloadBaseUrl = "http://127.0.0.1:1/dl/";
		try {
			Exception e = assertThrows(Exception.class, () -> OfficeCertUpdater.updateCerts2(AppSettings.department, true, false));
			assertTrue(e.getMessage().contains("Verificare la connessione"), e.getMessage());
		} finally {
			AppSettings.downloadBaseUrl = saved;
		}
	}

	@Test
	void certificateFromPortalThenFromCatalogue() throws Exception {
		OfficeCertUpdater.fetchCertificate(AppSettings.department, "0000000001", null);
		assertTrue(new File(AppSettings.department, "0000000001.cer").length() > 0);
		// not on the portal: taken from the download area
		stub.log.clear();
		OfficeCertUpdater.fetchCertificate(AppSettings.department, "0000000002", null);
		assertTrue(new File(AppSettings.department, "0000000002.cer").length() > 0);
		assertTrue(stub.log.get(0).contains("/PST/"));
		assertTrue(stub.log.get(1).contains("/dl/Catalogo_servizi/certs/0000000002.cer"));
		// nowhere: error, no empty file left
		assertThrows(Exception.class, () -> OfficeCertUpdater.fetchCertificate(AppSettings.department, "0000000099", null));
		assertFalse(new File(AppSettings.department, "0000000099.cer").exists());
	}

	@Test
	void pdfModelsDownloadedUnchanged() throws Exception {
		Path dest = dir.resolve("modelli.zip");
		AppSettings.downloadFile(AppSettings.downloadBaseUrl + "RT/modelli_pdf_slpct.zip", dest.toString());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/dl/RT/modelli_pdf_slpct.zip")), Files.readAllBytes(dest));
		assertThrows(FileNotFoundException.class,
				() -> AppSettings.downloadFile(AppSettings.downloadBaseUrl + "RT/assente.zip", dir.resolve("x").toString()));
	}
}
