package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AppSettings: the schema sets and tables the act choice reads, the new envelope folder (the registry and ruolo
 * rules: ActPanelTest, through the first screen's combos).
 */
class AppSettingsTest {

	@TempDir
	Path dir;

	@Test
	void pathAndTableHelpers() throws Exception {
		String sep = File.separator;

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
