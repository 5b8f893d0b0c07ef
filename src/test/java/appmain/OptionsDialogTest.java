package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J14: File > Impostazioni (MainFrame.openSettingsDialog) saves every option to slpct.ini and the next start
 * (ESFormAvvio.loadSettings) reads each one back into the field the program uses.
 */
class OptionsDialogTest {

	@TempDir
	Path dir;

	@Test
	void eachOptionSavedAndReadBackAtRestart() throws Exception {
		String tmp = dir.toString() + File.separator;
		AppSettings.relataMode = false;
		AppSettings.isWindows = false;
		AppSettings.debugMode2 = false;
		AppSettings.defaultTab = TabModes.MODE_A;
		AppSettings.tempDir = tmp;
		AppSettings.baseDir = tmp;
		AppSettings.outputDir = tmp;
		AppSettings.envelopeDirectory = tmp;
		AppSettings.thunderbirdPath = "";
		SlpctLauncher.sportelloMode = true;
		SlpctLauncher.pendingText = "";
		String oldUpdate = AppSettings.updateBaseUrl;
		AppSettings.updateBaseUrl = "https://127.0.0.1:8089/dl/"; // ini url-update-base
		try {
			SwingDriver.later(() -> new OptionsDialog().showCentered());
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
				d.getPadesCheck().setSelected(true);
				d.getPadesGraphicCheck().setSelected(false);
				d.getDeferredSignCheck().setSelected(true);
				d.getDisableHttpsCheck().setSelected(true);
				d.getHomePathField().setText(tmp + "buste");
				d.getMailClientCombo().setSelectedIndex(2); // Thunderbird
				d.getMailClientPathField().setText("/opt/thunderbird/thunderbird");
				d.getMailClientNoWarnCheck().setSelected(true);
				d.getSportelloCodeField().setText("SP01");
			});
			SwingDriver.click(d.getContentPane(), "btConferma");
			SwingDriver.dismissMessage(); // "restart needed" notice
			SwingDriver.waitClosed(d);
			SwingDriver.onEdt(d::dispose);
			// "disable https" changes the scheme of the configured update area, not its host
			assertEquals("http://127.0.0.1:8089/dl/", AppSettings.updateBaseUrl);

			// a new start: the fields hold their defaults until slpct.ini is read
			AppSettings.initialized = false;
			AppSettings.jobName = "";
			AppSettings.proxyPort = 0;
			AppSettings.locale = "";
			AppSettings.mailAddress = "";
			AppSettings.isEnabled = true;
			AppSettings.maxRows = 100;
			AppSettings.fontPercent = 100;
			AppSettings.mailAttachmentsEnabled = true;
			AppSettings.dirty = false;
			AppSettings.isFullDoc = false;
			AppSettings.autoSave = true;
			AppSettings.isStrict = false;
			AppSettings.verbose = false;
			AppSettings.defaultMode = ClientMode.GENERIC;
			AppSettings.thunderbirdPath = "";
			AppSettings.fileTextReadFlag = false;
			SlpctLauncher.pendingText = "";
			Method load = ESFormAvvio.class.getDeclaredMethod("loadSettings");
			load.setAccessible(true);
			load.invoke(null);

			assertTrue(AppSettings.initialized);
			assertEquals("127.0.0.1", AppSettings.jobName);
			assertEquals(3128, AppSettings.proxyPort);
			assertEquals("utente", AppSettings.locale);
			assertEquals("p4ss w", AppSettings.mailAddress);
			assertFalse(AppSettings.isEnabled);
			assertEquals(140, AppSettings.maxRows);
			assertEquals(140, AppSettings.fontPercent);
			assertFalse(AppSettings.mailAttachmentsEnabled);
			assertTrue(AppSettings.dirty);
			assertTrue(AppSettings.isFullDoc);
			assertFalse(AppSettings.autoSave);
			assertTrue(AppSettings.isStrict);
			assertTrue(AppSettings.verbose);
			assertEquals(tmp + "buste" + File.separator, AppSettings.baseDir);
			assertEquals(ClientMode.APOCOPE, AppSettings.defaultMode);
			assertEquals("/opt/thunderbird/thunderbird", AppSettings.thunderbirdPath);
			assertTrue(AppSettings.fileTextReadFlag);
			assertEquals("SP01", SlpctLauncher.pendingText);
		} finally {
			AppSettings.updateBaseUrl = oldUpdate;
			AppSettings.maxRows = 100;
			AppSettings.fontPercent = 100;
			AppSettings.isEnabled = true;
			SlpctLauncher.sportelloMode = false;
		}
	}
}
