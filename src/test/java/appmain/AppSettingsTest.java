package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AppSettings: the slpct.ini keys the program writes outside the options dialog are read back by the start
 * (ESFormAvvio.loadSettings) into the fields their readers test; the path and table helpers.
 */
class AppSettingsTest {

	@TempDir
	Path dir;

	@Test
	void iniWrittenByTheProgramIsReadBackAtStart() throws Exception {
		String tmp = dir.toString() + File.separator;
		String oldTemp = AppSettings.tempDir, oldEnv = AppSettings.envelopeDirectory;
		boolean oldInteractive = AppSettings.interactiveMode;
		AppSettings.tempDir = tmp;
		AppSettings.envelopeDirectory = tmp;
		AppSettings.interactiveMode = true;
		String ini = AppSettings.getSlpctIniPath();
		assertEquals(tmp + "slpct.ini", ini);

		// LicenseDialog, OkButtonListener, ActPanel.saveGlobalSettings and hand-written keys
		AppSettings.setPropertyInFile(ini, "license-accepted", "S");
		AppSettings.setPropertyInFile(ini, "mailclientcheckaccount-nowarning", "S");
		Properties p = AppSettings.loadProperties(ini);
		p.setProperty("last-codfisc-sender", "RSSMRA80A01H501U");
		p.setProperty("last-tipo-des-cartella", TdAnnotations.tdAnnoData.toString());
		p.setProperty("VersioneSchema", "Schema20170515");
		p.setProperty("debug-schema", "S");
		p.setProperty("show-only-cssz", "S");
		p.setProperty("test-mode", "S");
		p.setProperty("last-uff-cod", "987654321V");
		p.setProperty("url-indicepa", "http://127.0.0.1:8089/indicepa/");
		AppSettings.storeProperties(ini, p);

		AppSettings.debugMode = false;
		AppSettings.cacheEnabled = false;
		AppSettings.dumpSchemaTree = false;
		AppSettings.showOnlyCssz = false;
		AppSettings.debugMode3 = false;
		AppSettings.hasTemplate = false;
		AppSettings.annotationData = TdAnnotations.tdNone;
		AppSettings.currentCaseType = AppSettings.schemaVersions[AppSettings.schemaVersions.length - 1];
		try {
			Method load = ESFormAvvio.class.getDeclaredMethod("loadSettings");
			load.setAccessible(true);
			load.invoke(null);

			assertTrue(AppSettings.debugMode, "license-accepted");
			assertTrue(AppSettings.cacheEnabled, "mailclientcheckaccount-nowarning");
			assertEquals("RSSMRA80A01H501U", AppSettings.envelopeSizeText);
			assertEquals(TdAnnotations.tdAnnoData, AppSettings.annotationData);
			assertEquals("Schema20170515", AppSettings.currentCaseType);
			assertEquals("Schema20170515", AppSettings.schemaVersion);
			assertTrue(AppSettings.dumpSchemaTree, "debug-schema is what ActPanel tests");
			assertTrue(AppSettings.showOnlyCssz, "show-only-cssz is what ActPanel tests");
			assertTrue(AppSettings.debugMode3, "test-mode");
			assertEquals("987654321V", AppSettings.caseYear);
			assertEquals("http://127.0.0.1:8089/indicepa/", AppSettings.indicePaUrl);
			// first start of this version: noted in the same file
			assertTrue(AppSettings.hasTemplate);
			assertEquals("1.29.5", AppSettings.loadProperties(ini).getProperty("app-curr-version"));
		} finally {
			AppSettings.currentCaseType = AppSettings.schemaVersions[AppSettings.schemaVersions.length - 1];
			AppSettings.schemaVersion = AppSettings.currentCaseType;
			AppSettings.showOnlyCssz = false;
			AppSettings.dumpSchemaTree = false;
			AppSettings.debugMode3 = false;
			AppSettings.interactiveMode = oldInteractive;
			AppSettings.tempDir = oldTemp;
			AppSettings.envelopeDirectory = oldEnv;
		}
	}

	@Test
	void pathAndTableHelpers() throws Exception {
		String sep = File.separator;
		assertEquals("/a/busta", AppSettings.getParentPath("/a/busta/"));
		assertEquals("/a/busta", AppSettings.getParentPath("/a/busta/Atto.pdf"));
		assertEquals("/a/b" + sep, AppSettings.withTrailingSeparator("/a/b"));
		assertEquals("/a/b", AppSettings.withoutTrailingSeparator("/a/b" + sep));

		// the schema sets live in the office folder (src/main/dist in a fresh working folder)
		String oldApp = AppSettings.appDir, oldExport = AppSettings.exportDir, oldVersion = AppSettings.schemaVersion;
		try {
			AppSettings.appDir = new File("src/main/dist").getAbsolutePath() + sep;
			AppSettings.exportDir = null;
			AppSettings.initSchemaPaths();
			assertEquals(AppSettings.appDir + "Schema20210426" + sep, AppSettings.resolveSchemaDir("Schema20210426"));
			AppSettings.schemaVersion = "Schema20210426";
			ArrayList acts = new ArrayList();
			AppSettings.loadAttiList(acts);
			assertEquals(8, acts.size());
			int rows = ((ArrayList) acts.get(0)).size();
			assertTrue(rows > 0);
			for (Object column : acts) assertEquals(rows, ((ArrayList) column).size());
			assertTrue(((String) ((ArrayList) acts.get(6)).get(0)).startsWith("{"), "column 6 is {namespace}:element");
		} finally {
			AppSettings.appDir = oldApp;
			AppSettings.exportDir = oldExport;
			AppSettings.schemaVersion = oldVersion;
		}

		// named columns are taken in the order asked
		ArrayList t = new ArrayList();
		AppSettings.loadResourceTable("materie.tbl", new String[] { "DESCRIZIONE", "RUOLO" }, t);
		assertEquals("1", ((ArrayList) t.get(1)).get(0));
		assertFalse(((String) ((ArrayList) t.get(0)).get(0)).isEmpty());

		// new envelope folder: sender, then the year, then the envelope name
		String oldBase = AppSettings.baseDir;
		AppSettings.baseDir = dir.toString() + sep;
		String[] id = { "pratica-12" };
		String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		try {
			assertEquals(AppSettings.baseDir + "RSSMRA80A01H501U" + sep + year + sep + "pratica-12",
					AppSettings.buildOutputPath("RSSMRA80A01H501U", id, TdAnnotations.tdAnno, "x"));
		} finally {
			AppSettings.baseDir = oldBase;
		}
	}
}
