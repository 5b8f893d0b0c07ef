package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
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
 * Remote signing on the Namirial stand-in, in the signing window opened from the deposit panel: "Firma tutto" with
 * "Firma remota Namirial S.p.A." chosen asks device and PIN, the service sends the SMS (read, as its user reads it, from
 * the stand-in's /log), the OTP typed opens a session and the service signs the hashes; the choice and the device are
 * kept in slpct.ini.
 */
class RemoteSigningTest {
	@TempDir
	Path tmp;
	StubServer server;

	@BeforeEach
	void setUp() throws Exception {
		AppSettings.interactiveMode = false;
		AppSettings.userDataDir = tmp.toString();
		server = new StubServer(0, Path.of("stubs", "data")).start();
	}

	@AfterEach
	void tearDown() {
		RemoteSignLib.releaseSession();
		RemoteSignLib.serviceUrl = null;
		server.stop();
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;
	}

	@Test
	void firmaTuttoSignsThroughTheServiceWithTheSmsOtp() throws Exception {
		ProgramStart start = new ProgramStart(ProgramStart.iniText("FirmaRemotaUrl=" + server.base() + "/ExtendedSignature/services\n"),
				DepositPanelTest.LAWYER);
		Path busta = start.envelope(DepositPanelTest.SENDER, "Memoria Bianchi", "0000000001", "atto.pdf");
		ParentDialog dlg = ProgramStart.creaBusta(start.toDepositPanel(busta));
		SwingDriver.onEdt(() -> ((JComboBox<?>) SwingDriver.find(dlg.getContentPane(), "cbTipoRemoteSign")).setSelectedIndex(1));
		SwingDriver.click(dlg.getContentPane(), "btFirmaTutto");
		SwingDriver.later(((JMenuItem) dlg.signPopupMenu.getComponent(1))::doClick);
		ProgramStart.confirmConformity();
		LoginDialog login = SwingDriver.waitWindow(LoginDialog.class);
		SwingDriver.onEdt(() -> {
			login.usernameBox.setSelectedItem(server.namirial.username);
			login.passwordField.setText(server.namirial.pin);
			login.saveUsernameBox.setSelected(true);
			new LoginConfirmListener(login).actionPerformed(null);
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
		assertEquals("File firmati con successo", SwingDriver.answer(javax.swing.JOptionPane.OK_OPTION));

		assertEquals(server.namirial.certificate, CadesPadesSignerTest.verifyP7m(AppSettings.mainActPath + ".p7m").get(0));
		assertEquals(1, CadesPadesSignerTest.verifyP7m(AppSettings.currentEnvelopeDir + "DatiAtto.xml.p7m").size());
		assertEquals(2, server.namirial.signatures, "one OTP, one session for both files");
		assertTrue(server.log.contains("POST /ExtendedSignature/services openSession"), server.log.toString());
		assertEquals("S", start.ini("FirmaRemotaTipo"));
		assertTrue(start.ini("FirmaRemotaUsername").startsWith(server.namirial.username), start.ini("FirmaRemotaUsername"));
	}
}
