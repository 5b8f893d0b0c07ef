package appmain;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The start from the portal (slpctstart:source=FROMCASSAZIONENET): web look with the side menu in place of the
 * menu bar; each side button reaches the main window's action ("Informazioni su" opens About).
 */
class WebSideMenuTest {

	@AfterAll
	static void reset() {
		for (Window w : Window.getWindows())
			w.dispose();
		eswebgrafic.Settings.webMode = false;
		AppSettings.exportDir = null;
		SlpctLauncher.fromCassazioneNet = false;
		SlpctLauncher.webStart = false;
	}

	@Test
	void sideMenuInWebLook() throws Exception {
		Path docs = Files.createTempDirectory("slpct-docs");
		Path all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		Files.write(docs.resolve("slpct.ini"), ("license-accepted=S\napp-curr-version=1.29.5\nlast-codfisc-sender=RSSMRA80A01H501U\nlast-checkupdate=" + today
				+ "\nlast-checkupdateatti=" + today + "\ndesk-command=" + new File("stubs/desk.sh").getAbsolutePath() + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		AppSettings.interactiveMode = true;
		// the schema sets of the working folder (the start copies src/main/dist there)
		AppSettings.exportDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH",
				all.toString(), "slpctstart:source=FROMCASSAZIONENET" }));
		main.start();
		main.join(60000);
		MainFrame frame = SwingDriver.waitWindow(MainFrame.class);
		assertTrue(eswebgrafic.Settings.webMode);
		assertFalse(frame.getJMenuBar().isVisible());
		MainMenuPanel panel = frame.getMainContentPane();
		String[] names = { "btMenuProfessionisti", "btMenuImpostazioni", "btMenuAttConf", "btMenuElencoUffici", "btMenuElencoAtti",
				"btMenuCheckUpdate", "btMenuInfo" };
		for (String n : names)
			assertNotNull(SwingDriver.find(panel, n), n);
		boolean wired = false;
		for (ActionListener l : ((AbstractButton) SwingDriver.find(panel, "btMenuInfo")).getActionListeners())
			wired |= l instanceof EditorActionListener7;
		assertTrue(wired);
		SwingDriver.click(panel, "btMenuInfo");
		AboutDialog about = SwingDriver.waitWindow(AboutDialog.class);
		SwingDriver.click(about.getContentPane(), "btConferma");
		SwingDriver.waitClosed(about);
	}
}
