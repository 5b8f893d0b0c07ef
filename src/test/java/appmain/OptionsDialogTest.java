package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * File > Impostazioni saves every option to slpct.ini, and the next start
 * (ESFormAvvio.main on the same documents folder) reads each one back, with the keys the program writes elsewhere,
 * into the field the program uses.
 */
class OptionsDialogTest {

	@AfterAll
	static void reset() {
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;
		SlpctLauncher.sportelloMode = false;
	}

	@Test
	void eachOptionSavedAndReadBackAtRestart() throws Exception {
		ProgramStart program = new ProgramStart(ProgramStart.iniText("url-update-base=https\\://127.0.0.1\\:8089/dl/\n"), null);
		String docs = program.docs.toString() + File.separator;
		new File(docs + "buste").mkdir();
		SlpctLauncher.sportelloMode = true; // the proximity office's code is offered on the RT build
		SwingDriver.later(SwingDriver.menuItem(program.frame, "Impostazioni")::doClick);
		OptionsDialog d = SwingDriver.waitWindow(OptionsDialog.class);
		SwingDriver.onEdt(() -> {
			d.getProxyEnabledCheck().setSelected(true);
			d.getProxyHostField().setText("127.0.0.1");
			d.getProxyPortField().setText("3128");
			d.getProxyUsernameField().setText("utente");
			d.getProxyPasswordField().setText("p4ss w");
			d.getZoomComboBox().setSelectedIndex(3); // 140 %
			d.getUseDesktopApiCheck().setSelected(false);
			d.getUseExtHtmlViewerCheck().setSelected(true);
			// PAdES ticked as the user does, which lets the graphic signature be unticked
			d.getPadesCheck().setSelected(false);
			d.getPadesCheck().doClick();
			d.getPadesGraphicCheck().setSelected(true);
			d.getPadesGraphicCheck().doClick();
			d.getDeferredSignCheck().setSelected(true);
			d.getDisableHttpsCheck().setSelected(true);
			d.getHomePathField().setText(docs + "buste");
			d.getMailClientCombo().setSelectedItem("Thunderbird");
			d.getMailClientNoWarnCheck().setSelected(true);
			d.getSportelloCodeField().setText("SP01");
		});
		SwingDriver.click(d.getContentPane(), "btConferma");
		SwingDriver.dismissMessage(); // "restart needed" notice
		SwingDriver.waitClosed(d);
		assertEquals("SP01", program.ini("sportello-codice")); // read back only by a proximity-office start (ModesSportelloTest)
		// "disable https" changes the scheme of the configured update area, not its host
		assertEquals("http://127.0.0.1:8089/dl/", AppSettings.updateBaseUrl);

		// keys the program writes elsewhere: the mail warning, the act's choices on the first screen, the debug switches
		Path ini = program.docs.resolve("slpct.ini");
		Properties p = AppSettings.loadProperties(ini.toString());
		p.setProperty("mailclientcheckaccount-nowarning", "S");
		p.setProperty("last-tipo-des-cartella", TdAnnotations.tdAnnoData.toString());
		p.setProperty("VersioneSchema", "Schema20210426");
		p.setProperty("last-uff-cod", "987654321V");
		p.setProperty("debug-schema", "S");
		p.setProperty("show-only-cssz", "S");
		p.setProperty("test-mode", "S");
		AppSettings.storeProperties(ini.toString(), p);

		// a new start on the same folders: the fields hold their defaults until slpct.ini is read
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
		AppSettings.proxyEnabled = false;
		AppSettings.proxyHost = "";
		AppSettings.proxyPort = 0;
		AppSettings.proxyUsername = "";
		AppSettings.proxyPassword = "";
		AppSettings.autoScale = true;
		AppSettings.scalePercent = 100;
		AppSettings.fontPercent = 100;
		AppSettings.useDesktopApi = true;
		AppSettings.externalHtmlViewer = false;
		AppSettings.padesSignature = false;
		AppSettings.padesGraphicSignature = true;
		AppSettings.deferredSigning = false;
		AppSettings.httpsDisabled = false;
		AppSettings.mailClientType = ClientMode.GENERIC;
		AppSettings.mailClientNoWarning = false;
		SlpctLauncher.sportelloMode = false; // a start without SLPCT_SPORTELLO
		AppSettings.mailAccountCheckNoWarning = false;
		AppSettings.debugMode = false;
		AppSettings.envelopeSizeText = "";
		AppSettings.envelopeFolderNaming = TdAnnotations.tdNone;
		AppSettings.destinationOfficeCode = "";
		AppSettings.configuredSchemaVersion = AppSettings.schemaVersion = AppSettings.schemaVersions[0];
		AppSettings.dumpSchemaTree = false;
		AppSettings.showOnlyCssz = false;
		AppSettings.testEnvironment = false;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", program.docs.toString(), "SLPCT_ALLUSERS_PATH", program.all.toString() }));
		main.start();
		main.join(60000);
		SwingDriver.waitWindow(MainFrame.class);

		assertTrue(AppSettings.proxyEnabled);
		assertEquals("127.0.0.1", AppSettings.proxyHost);
		assertEquals(3128, AppSettings.proxyPort);
		assertEquals("utente", AppSettings.proxyUsername);
		assertEquals("p4ss w", AppSettings.proxyPassword);
		assertFalse(AppSettings.autoScale);
		assertEquals(140, AppSettings.scalePercent);
		assertEquals(140, AppSettings.fontPercent);
		assertFalse(AppSettings.useDesktopApi);
		assertTrue(AppSettings.externalHtmlViewer);
		assertTrue(AppSettings.padesSignature);
		assertFalse(AppSettings.padesGraphicSignature);
		assertTrue(AppSettings.deferredSigning);
		assertTrue(AppSettings.httpsDisabled);
		assertEquals(docs + "buste" + File.separator, AppSettings.baseDir);
		assertEquals(ClientMode.APOCOPE, AppSettings.mailClientType);
		assertTrue(AppSettings.mailClientNoWarning);
		assertTrue(AppSettings.mailAccountCheckNoWarning, "mailclientcheckaccount-nowarning");
		assertTrue(AppSettings.debugMode, "license-accepted");
		assertEquals("RSSMRA80A01H501U", AppSettings.envelopeSizeText, "last-codfisc-sender");
		assertEquals(TdAnnotations.tdAnnoData, AppSettings.envelopeFolderNaming);
		assertEquals("Schema20210426", AppSettings.configuredSchemaVersion);
		assertEquals("Schema20210426", AppSettings.schemaVersion);
		assertEquals("987654321V", AppSettings.destinationOfficeCode);
		assertTrue(AppSettings.dumpSchemaTree, "debug-schema is what ActPanel tests");
		assertTrue(AppSettings.showOnlyCssz, "show-only-cssz is what ActPanel tests");
		assertTrue(AppSettings.testEnvironment, "test-mode");
	}
}
