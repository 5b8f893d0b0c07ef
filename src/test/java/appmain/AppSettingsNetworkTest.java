package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubServer;

/** J18 update the acts list and J20 check for updates, against the download area stand-in. */
class AppSettingsNetworkTest {
	static StubServer stub;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		stub = new StubServer(0, Paths.get("stubs", "data").toAbsolutePath()).start();
		AppSettings.downloadBaseUrl = stub.base() + "/dl/";
		AppSettings.updateBaseUrl = stub.base() + "/dl/";
		AppSettings.interactiveMode = false;
		AppSettings.tempDir = dir.toString();
		AppSettings.exportDir = dir.toString() + File.separator;
	}

	@AfterAll
	static void stop() {
		stub.stop();
	}

	static String ini(String key) {
		return AppSettings.loadProperties(AppSettings.getSlpctIniPath()).getProperty(key);
	}

	@Test
	void actsTableReplaced() throws Exception {
		Path schemaDir = Files.createDirectories(dir.resolve(AppSettings.currentCaseType));
		Files.writeString(schemaDir.resolve("ElencoAtti.tbl"), "vecchia");
		AppSettings.updateAttiTable();
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/dl/Catalogo_servizi", AppSettings.currentCaseType, "ElencoAtti.tbl")),
				Files.readAllBytes(schemaDir.resolve("ElencoAtti.tbl")));
		assertEquals(DateUtils.today(), ini("last-checkupdateatti"));
	}

	@Test
	void updateCheckStoresTheDate() throws Exception {
		// a newer version is offered only to an interactive user: here nothing closes the program
		assertFalse(AppSettings.checkForUpdates(false));
		assertTrue(stub.log.stream().anyMatch(l -> l.contains("/dl/versione.txt")));
		assertEquals(DateUtils.today(), ini("last-checkupdate"));
	}
}
