package appmain;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The Java Web Start launch (FROMJWS): the schema set is unpacked from Schema20210426.zip on the class path. */
class JwsStartTest {

	@AfterAll
	static void reset() {
		for (Window w : Window.getWindows())
			w.dispose();
		SlpctLauncher.fromJws = false;
	}

	@Test
	void schemasComeFromTheClassPath() throws Exception {
		Path docs = Files.createTempDirectory("slpct-docs");
		Path all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		Files.write(docs.resolve("slpct.ini"), ("license-accepted=S\napp-curr-version=1.29.5\nlast-checkupdate=" + today
				+ "\nlast-checkupdateatti=" + today + "\n").getBytes(StandardCharsets.ISO_8859_1));
		// the folder the launch unpacks into (java.io.tmpdir, /tmp off Windows) holds no schema set yet
		AppSettings.deleteDirectory("/tmp/SLpctSchemi/", true);
		AppSettings.interactiveMode = true;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH",
				all.toString(), "FROMJWS" }));
		main.start();
		main.join(60000);
		ActPanel first = (ActPanel) SwingDriver.waitWindow(MainFrame.class).getMainContentPane().searchPanel;
		assertTrue(new File(AppSettings.schemaSetsDir, "Schema20210426/Atti/Memoria.xsd").exists(), AppSettings.schemaSetsDir);
		SwingDriver.onEdt(() -> assertTrue(first.attiList.getModel().getSize() > 0));
	}
}
