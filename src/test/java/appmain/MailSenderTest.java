package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The PEC jobs in the started program, against GreenMail (SMTPS on port 465 of a loopback address of its own):
 * "Prova di invio" in the lawyer dialog of File > Professionisti (a wrong password reports the cause; the
 * provider chosen fills host and port); on the deposit panel of the sender's envelope ("Apri", "Avanti"), "Invia
 * Deposito" by the sender's SMTP server ends at the vendor's refusal of the sender's tax code, nothing sent, and
 * "Invia Deposito" through the mail client of the settings (Thunderbird: the desk stand-in) after the warning.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MailSenderTest {
	static final String HOST = "127.0.4.65";
	static final String ROSSI = "RSSMRA80A01H501U", BIANCHI = "BNCGVN75L15F205G";
	static GreenMail greenMail;
	static ProgramStart program;
	static DepositPanel deposit;

	@BeforeAll
	static void start() throws Exception {
		greenMail = new GreenMail(new ServerSetup(465, HOST, ServerSetup.PROTOCOL_SMTPS));
		greenMail.start();
		greenMail.setUser("avvocato@pec.example", "avvocato", "password");
		System.setProperty("mail.smtp.ssl.trust", HOST); // GreenMail's own certificate, as start.sh passes it
		program = new ProgramStart(ProgramStart.iniText("last-tipo-des-cartella=tdAnno\nmailclient=thunderbird\nthunderbird-path="
				+ ProgramStart.desk() + "\n"), "<Avvocato mittente=\"true\"><Cognome>Bianchi</Cognome><Nome>Giovanni</Nome><CodiceFiscale>"
				+ BIANCHI + "</CodiceFiscale><IndirizzoPec>bianchi@pec.example</IndirizzoPec></Avvocato>");
	}

	/** the deposit panel of the sender's envelope for the office of the shipped list, its Atto.enc made earlier ("Mantieni") */
	static Path envelopeOf(String sender) throws Exception {
		Path busta = program.envelope(sender, "Memoria " + sender, "0000000001", "memoria.pdf");
		byte[] envelope = new byte[200000];
		new java.util.Random(1).nextBytes(envelope);
		Files.write(busta.resolve("Atto.enc"), envelope);
		deposit = program.toDepositPanel(busta, 0);
		return busta;
	}

	@AfterAll
	static void stop() {
		greenMail.stop();
		for (Window w : Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;
	}

	/** the address typed in the input box the program shows */
	static void enterInput(String value) {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() ? MainWindowTest.findType((Container) w, JOptionPane.class) : null;
				if (pane != null && pane.getWantsInput()) {
					SwingDriver.onEdt(() -> {
						pane.setInputValue(value);
						pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
					});
					return;
				}
			}
			SwingDriver.sleep(50);
		}
		throw new AssertionError("no input box");
	}

	@Test
	@Order(1)
	void testMailFromTheNewSmtpSender() throws Exception {
		SwingDriver.later(SwingDriver.menuItem(program.frame, "Professionisti")::doClick);
		ProfessionalsDialog pd = SwingDriver.waitWindow(ProfessionalsDialog.class);
		SwingDriver.click(pd.getContentPane(), "btNuovo");
		AvvocatoDialog d = SwingDriver.waitWindow(AvvocatoDialog.class);
		SwingDriver.type(d.getContentPane(), "edCognome", "Rossi");
		SwingDriver.type(d.getContentPane(), "edNome", "Mario");
		SwingDriver.type(d.getContentPane(), "edCodFisc", ROSSI);
		SwingDriver.type(d.getContentPane(), "edPec", "avvocato@pec.example");
		SwingDriver.onEdt(() -> {
			d.getSenderBox().setSelected(true);
			d.getSmtpCheck().setSelected(true);
			d.getHostCombo().setSelectedIndex(1); // a PEC provider: its host and port 465
		});
		assertEquals("smtps.pec.aruba.it", d.getHostCombo().getCode());
		assertEquals(0, d.getPortCombo().getSelectedIndex());
		SwingDriver.onEdt(() -> d.getHostCombo().setSelectedItem(HOST));
		SwingDriver.type(d.getContentPane(), "edUsername", "avvocato");
		SwingDriver.type(d.getContentPane(), "edPsw", "sbagliata");

		SwingDriver.click(d.getContentPane(), "btSMTP_Test");
		enterInput("avvocato@pec.example");
		String error = SwingDriver.answer(JOptionPane.OK_OPTION);
		assertTrue(error.contains("535"), error); // the server's refusal, not only "Errore nell'invio"
		assertEquals(0, greenMail.getReceivedMessages().length);

		SwingDriver.type(d.getContentPane(), "edPsw", "password");
		SwingDriver.click(d.getContentPane(), "btSMTP_Test");
		enterInput("avvocato@pec.example");
		assertEquals("pec di prova inviata con successo", SwingDriver.answer(JOptionPane.OK_OPTION));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("prova pec da SL pct", received[0].getSubject());
		assertEquals("avvocato@pec.example", received[0].getFrom()[0].toString());

		SwingDriver.click(d.getContentPane(), "btConferma");
		SwingDriver.waitClosed(d);
		SwingDriver.click(pd.getContentPane(), "btAnnulla");
		SwingDriver.waitClosed(pd);
	}

	@Test
	@Order(2)
	void directSmtpSendRefusedWithoutTheSendersAuthorisation() throws Exception {
		envelopeOf(ROSSI);
		greenMail.purgeEmailFromAllMailboxes();
		SwingDriver.click(deposit, "btInviaDeposito");
		assertEquals("Il mittente " + ROSSI + " non \u00e8 autorizzato ad utilizzare questa funzionalit\u00e0", SwingDriver.answer(JOptionPane.OK_OPTION));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	@Order(3)
	void envelopeHandedToTheMailClientAfterTheWarning() throws Exception {
		Path work = envelopeOf(BIANCHI);
		long before = ProgramStart.deskLines();
		SwingDriver.click(deposit, "btInviaDeposito");
		EmailWarningDialog warning = SwingDriver.waitWindow(EmailWarningDialog.class);
		SwingDriver.onEdt(() -> warning.getNoWarningBox().setSelected(true));
		SwingDriver.click(warning.getContentPane(), "btConferma");
		SwingDriver.waitClosed(warning);
		String call = ProgramStart.deskCallsAfter(before, "-compose");
		assertTrue(call.contains("-compose to='tribunale.prova@pec.example',subject='Deposito telematico',attachment='"
				+ work.resolve("Atto.enc").toFile().toURI() + "'"), call);
		assertEquals("S", program.ini("mailclientcheckaccount-nowarning"));
	}
}
