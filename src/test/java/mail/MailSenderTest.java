package mail;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** J43 the envelope sent by PEC over SMTP (implicit TLS) with progress; J15's failure path (wrong password). */
class MailSenderTest {
	static GreenMail greenMail;
	static String port;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = String.valueOf(s.getLocalPort());
		}
		greenMail = new GreenMail(new ServerSetup(Integer.parseInt(port), "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		greenMail.start();
		greenMail.setUser("avvocato@pec.example", "avvocato", "password");
		System.setProperty("mail.smtp.ssl.trust", "127.0.0.1"); // GreenMail's own certificate
	}

	@AfterAll
	static void stop() {
		greenMail.stop();
	}

	@Test
	void envelopeArrivesWithProgress() throws Exception {
		byte[] content = new byte[200000];
		new java.util.Random(1).nextBytes(content);
		Path envelope = Files.write(dir.resolve("Atto.enc"), content);
		List<Integer> progress = new ArrayList<>();
		MailSender.send("avvocato@pec.example", "tribunale.prova@pec.example", "Deposito telematico", "", "127.0.0.1", port,
				"avvocato", "password", null, new String[] { envelope.toString() }, progress::add);
		MimeMessage[] received = greenMail.getReceivedMessagesForDomain("pec.example");
		assertEquals(1, received.length);
		assertEquals("tribunale.prova@pec.example", received[0].getAllRecipients()[0].toString());
		MimeMultipart mp = (MimeMultipart) received[0].getContent();
		assertEquals("Atto.enc", mp.getBodyPart(1).getFileName());
		java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
		mp.getBodyPart(1).getDataHandler().writeTo(got);
		assertArrayEquals(content, got.toByteArray());
		assertEquals(100, progress.get(progress.size() - 1));
		for (int i = 1; i < progress.size(); i++)
			assertTrue(progress.get(i) >= progress.get(i - 1));
		assertTrue(progress.size() > 3);
	}

	@Test
	void wrongPasswordReportsTheCause() {
		Exception e = assertThrows(Exception.class, () -> MailSender.send("avvocato@pec.example", "avvocato@pec.example",
				"prova pec da SL pct", "e-mail di prova da SL pct", "127.0.0.1", port, "avvocato", "sbagliata", null, null, null));
		assertTrue(e.getCause() instanceof AuthenticationFailedException);
	}
}
