package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program's start (ESFormAvvio.main) on a fresh documents folder: the licence, the main window and its
 * first screen, the "?" menu, the vendor links and the close question on a form page.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest {

	static Path docs;
	static MainFrame frame;
	static boolean tickEnabledBeforeScroll, tickEnabledAfterScroll, proceedEnabledBeforeTick;

	@BeforeAll
	static void startProgram() throws Exception {
		docs = Files.createTempDirectory("slpct-docs");
		Path all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		// no licence accepted yet; no start-up refresh due
		Files.write(docs.resolve("Avvocati.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\">"
				+ "<Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale></Avvocato></Avvocati>")
				.getBytes(StandardCharsets.UTF_8));
		Files.write(docs.resolve("slpct.ini"), ("app-curr-version=1.29.5\nlast-codfisc-sender=RSSMRA80A01H501U\nlast-checkupdate=" + today + "\nlast-checkupdateatti=" + today
				+ "\ndesk-command=" + new File("stubs/desk.sh").getAbsolutePath().replace("\\", "/") + "\n").getBytes(StandardCharsets.ISO_8859_1));
		AppSettings.interactiveMode = true;
		// the schema sets of the working folder (the start copies src/main/dist there)
		AppSettings.schemaSetsDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH", all.toString() }));
		main.start();

		LicenseDialog lic = SwingDriver.waitWindow(LicenseDialog.class);
		SwingDriver.sleep(300);
		tickEnabledBeforeScroll = lic.getAcceptBox().isEnabled();
		JScrollBar bar = findType(lic.getContentPane(), JScrollPane.class).getVerticalScrollBar();
		SwingDriver.onEdt(() -> bar.setValue(bar.getMaximum()));
		SwingDriver.sleep(200);
		tickEnabledAfterScroll = lic.getAcceptBox().isEnabled();
		proceedEnabledBeforeTick = lic.getConfirmButton().isEnabled();
		SwingDriver.click(lic.getContentPane(), "edAccetto");
		SwingDriver.click(lic.getContentPane(), "btConferma");
		main.join(60000);
		frame = SwingDriver.waitWindow(MainFrame.class);
	}

	static <T> T findType(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T f = findType((Container) c, type);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	@Test
	@Order(1)
	void licenceAcceptedAfterScrollingAndTicking() throws Exception {
		assertFalse(tickEnabledBeforeScroll);
		assertTrue(tickEnabledAfterScroll);
		assertFalse(proceedEnabledBeforeTick);
		Properties p = AppSettings.loadProperties(docs.resolve("slpct.ini").toString());
		assertEquals("S", p.getProperty("license-accepted"));
	}

	@Test
	@Order(2)
	void mainWindowShowsTheFirstScreen() {
		assertTrue(frame.getTitle().startsWith("SL pct 1.29.5 FR"), frame.getTitle());
		JMenuBar bar = frame.getJMenuBar();
		assertEquals("File", bar.getMenu(0).getText());
		assertEquals("?", bar.getMenu(1).getText());
		MainMenuPanel panel = frame.getMainContentPane();
		assertTrue(frame.getContentPane() == panel);
		assertNotNull(SwingDriver.find(panel, "btAvanti"));
		assertNotNull(SwingDriver.find(panel, "btIndietro"));
		assertTrue(panel.searchVisible);
		assertTrue(panel.searchPanel instanceof ActPanel && panel.searchPanel.isShowing());
	}

	@Test
	@Order(3)
	void remoteAssistanceHiddenOnLinux() {
		JMenuItem assist = (JMenuItem) frame.getJMenuBar().getMenu(1).getMenuComponent(0);
		assertEquals("Teleassistenza in connessione remota", assist.getText());
		assertFalse(assist.isVisible());
	}

	@Test
	@Order(4)
	void aboutAndItsLicence() {
		JMenuItem about = (JMenuItem) frame.getJMenuBar().getMenu(1).getMenuComponent(1);
		SwingDriver.later(about::doClick);
		AboutDialog ad = SwingDriver.waitWindow(AboutDialog.class);
		SwingDriver.click(ad.getContentPane(), "btLicenza");
		LicenseDialog lic = SwingDriver.waitWindow(LicenseDialog.class);
		assertEquals("Licenza", lic.getTitle());
		assertTrue(((JTextArea) SwingDriver.find(lic.getContentPane(), "edLicenza")).getText().contains("CONTRATTO DI LICENZA"));
		assertFalse(lic.getAcceptBox().isVisible());
		SwingDriver.click(lic.getContentPane(), "btConferma");
		SwingDriver.waitClosed(lic);
		SwingDriver.click(ad.getContentPane(), "btConferma");
		SwingDriver.waitClosed(ad);
	}

	@Test
	@Order(5)
	void vendorLinksGoToTheBrowser() throws Exception {
		Path log = Paths.get(System.getenv().getOrDefault("DESK_LOG", "/tmp/slpct-desk.log"));
		long before = Files.exists(log) ? Files.size(log) : 0;
		// the logo of the bottom bar and the program logo of the first screen
		Component[] logos = { withListener(SwingDriver.find(frame.getMainContentPane(), "pnButtons"), WebsiteLinkListener.class),
				withListener(((ActPanel) frame.getMainContentPane().searchPanel).getPanel(), LogoClickListener.class) };
		String added = "";
		for (int n = 1; n <= logos.length; n++) {
			Component target = logos[n - 1];
			assertNotNull(target);
			SwingDriver.onEdt(() -> target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
			for (int i = 0; i < 50 && added.split("https://www.vendor.example", -1).length <= n; i++) {
				SwingDriver.sleep(100);
				if (Files.exists(log))
					added = new String(Files.readAllBytes(log), StandardCharsets.UTF_8).substring((int) before);
			}
			assertEquals(n + 1, added.split("https://www.vendor.example", -1).length, added);
		}
	}

	/** the child of c with a mouse listener of that type */
	static Component withListener(Component c, Class<?> type) {
		for (Component child : ((Container) c).getComponents())
			for (MouseListener l : child.getMouseListeners())
				if (type.isInstance(l))
					return child;
		return null;
	}

	@Test
	@Order(6)
	void closeOnAFormPageAsksToSaveCancelKeepsTheWindowYesWritesDatiAtto() throws Exception {
		MainMenuPanel panel = frame.getMainContentPane();
		ActPanel first = (ActPanel) panel.searchPanel;
		SwingDriver.onEdt(() -> {
			first.cartellaCombo.setSelectedIndex(0);
			first.cartellaCombo.setSelectedItem("Pratica Rossi");
			first.idBustaField.setText("Memoria Rossi");
			first.ruoloCombo.setSelectedIndex(0);
			for (int i = 0; i < first.attiList.getModel().getSize(); i++)
				if (String.valueOf(first.attiList.getModel().getElementAt(i)).contains("Memoria"))
					first.attiList.setSelectedIndex(i);
		});
		SwingDriver.click(panel, "btAvanti");
		for (int i = 0; i < 100 && SwingDriver.find(panel, "ufficio") == null; i++)
			SwingDriver.sleep(100);
		// a SICID act finds the complementary deposit's schema (no "depositi complementari non attivati" question)
		assertTrue(AppSettings.complementaryDepositsEnabled);
		assertEquals("tdLibera", AppSettings.loadProperties(docs.resolve("slpct.ini").toString()).getProperty("last-tipo-des-cartella"));
		File data = new File(AppSettings.currentEnvelopeDir, "DatiAtto.xml");
		assertEquals(docs.resolve("RSSMRA80A01H501U").resolve("Pratica Rossi").resolve("Memoria Rossi").toFile(), data.getParentFile());

		SwingDriver.later(SwingDriver.menuItem(frame, "Esci")::doClick);
		assertEquals("Salvare i dati del deposito inseriti fino a questo momento?", SwingDriver.answer(JOptionPane.CANCEL_OPTION));
		assertTrue(frame.isDisplayable());

		assertEquals(0, SwingDriver.exitStatus(() -> {
			SwingDriver.later(() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
			SwingDriver.answer(JOptionPane.YES_OPTION);
		}));
		assertFalse(frame.isDisplayable());
		assertTrue(data.exists());
		for (Window w : Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;
	}
}
