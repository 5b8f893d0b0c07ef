package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubServer;

/**
 * J37 remote signing on the Namirial stand-in: "Firma tutto" with "Firma remota Namirial S.p.A." chosen asks device
 * and PIN, the service sends the SMS (read, as its user reads it, from the stand-in's /log), the OTP typed opens a
 * session and the service signs the hashes; the choice and the device are kept in slpct.ini.
 */
class RemoteSigningTest {
	@TempDir
	Path tmp;
	StubServer server;

	@BeforeEach
	void setUp() throws Exception {
		AppSettings.interactiveMode = false;
		AppSettings.tempDir = tmp.toString();
		server = new StubServer(0, Path.of("stubs", "data")).start();
		RemoteSignLib.serviceUrl = server.base() + "/ExtendedSignature/services"; // FirmaRemotaUrl
	}

	@AfterEach
	void tearDown() {
		RemoteSignLib.releaseSession();
		RemoteSignLib.serviceUrl = null;
		server.stop();
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
	}

	@Test
	void firmaTuttoSignsThroughTheServiceWithTheSmsOtp() throws Exception {
		AppSettings.baseDir2 = tmp.resolve("busta").toString() + File.separator;
		new File(AppSettings.baseDir2).mkdirs();
		Files.writeString(Path.of(AppSettings.baseDir2, "DatiAtto.xml"), "<DatiAtto/>");
		AppSettings.bustaFileName = CadesPadesSignerTest.pdf(tmp.resolve("busta"), "atto.pdf");
		AppSettings.attachments = new Vector();
		AppSettings.envelopeSizeText = "RSSMRA80A01H501U";
		SwingDriver.later(() -> new ParentDialog(800, 600, "Memoria").setVisible(true));
		ParentDialog dlg = SwingDriver.waitWindow(ParentDialog.class);
		SwingDriver.onEdt(() -> ((JComboBox<?>) SwingDriver.find(dlg.getContentPane(), "cbTipoRemoteSign")).setSelectedIndex(1));
		SwingDriver.click(dlg.getContentPane(), "btFirmaTutto");
		SwingDriver.later(((JMenuItem) dlg.signPopupMenu.getComponent(1))::doClick);

		LoginDialog login = SwingDriver.waitWindow(LoginDialog.class);
		SwingDriver.onEdt(() -> {
			login.usernameBox.setSelectedItem(server.namirial.username);
			login.passwordField.setText(server.namirial.pin);
			login.saveUsernameBox.setSelected(true);
			new ConfirmButtonListener3(login).actionPerformed(null);
		});
		assertTrue(SwingDriver.dismissMessage().startsWith("Inviata richiesta per codice OTP"));
		PinDialog otp = SwingDriver.waitWindow(PinDialog.class);
		assertEquals("Digitare codice OTP", otp.getTitle());
		String log = new String(new URL(server.base() + "/log").openStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher sms = Pattern.compile("codice OTP (\\d+)").matcher(log);
		assertTrue(sms.find(), log);
		SwingDriver.onEdt(() -> {
			otp.pinField.setText(sms.group(1));
			new PinConfirmActionForwarder(otp).actionPerformed(null);
		});
		for (int i = 0; i < 100 && !dlg.mainActSigned; i++)
			SwingDriver.sleep(100);

		assertEquals(server.namirial.certificate, CadesPadesSignerTest.verifyP7m(AppSettings.bustaFileName + ".p7m").get(0));
		assertEquals(1, CadesPadesSignerTest.verifyP7m(AppSettings.baseDir2 + "DatiAtto.xml.p7m").size());
		assertEquals(2, server.namirial.signatures, "one OTP, one session for both files");
		assertTrue(server.log.contains("POST /ExtendedSignature/services openSession"), server.log.toString());
		Properties ini = AppSettings.loadProperties(AppSettings.getSlpctIniPath());
		assertEquals("S", ini.getProperty("FirmaRemotaTipo"));
		assertTrue(ini.getProperty("FirmaRemotaUsername").startsWith(server.namirial.username), ini.toString());
	}
}
