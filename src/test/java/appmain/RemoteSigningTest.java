package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import stubs.NamirialStub;

/**
 * J37 remote signing on the Namirial stand-in: certificate, OTP device list, SMS, OTP typed in the program's dialog,
 * session; the hashes are signed by the service and the files come out as with a local key.
 */
class RemoteSigningTest {
	@TempDir
	Path tmp;
	HttpServer server;
	NamirialStub service;

	@BeforeEach
	void setUp() throws Exception {
		AppSettings.interactiveMode = false;
		AppSettings.tempDir = tmp.toString();
		service = new NamirialStub("ROSSI MARIO", "RSSMRA80A01H501U");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ExtendedSignature/services", service);
		server.start();
		RemoteSignLib.serviceUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ExtendedSignature/services";
		RemoteSignLib.username = service.username;
		RemoteSignLib.pin = service.pin;
		RemoteSignLib.sessionKey = "";
		RemoteSignLib.otpCode = "";
	}

	@AfterEach
	void tearDown() {
		RemoteSignLib.releaseSession();
		RemoteSignLib.serviceUrl = null;
		server.stop(0);
	}

	@Test
	void signsThroughTheServiceWithOtpAndSession() throws Exception {
		String txt = tmp.resolve("DatiAtto.xml").toString();
		Files.writeString(Path.of(txt), "<DatiAtto/>");
		String pdf = CadesPadesSignerTest.pdf(tmp, "atto.pdf");
		String out = tmp.resolve("busta").toString() + File.separator;
		new File(out).mkdirs();
		String[] signed = new String[2];

		CompletableFuture<Void> user = CompletableFuture.runAsync(() -> {
			SwingDriver.dismissMessage(); // "Inviata richiesta per codice OTP", when message boxes are shown
			PinDialog otp = SwingDriver.waitWindow(PinDialog.class);
			assertEquals("Digitare codice OTP", otp.getTitle());
			SwingDriver.onEdt(() -> {
				otp.pinField.setText(service.currentOtp);
				new PinConfirmActionForwarder(otp).actionPerformed(null);
			});
		});
		assertTrue(new CadesPadesSigner().signFiles(null, new String[] {txt, pdf}, signed, out, false, false, true, true, false, false,
				new ArrayList(), true));
		user.get();

		List<X509Certificate> cades = CadesPadesSignerTest.verifyP7m(signed[0]);
		assertEquals(service.certificate, cades.get(0));
		assertEquals(1, CadesPadesSignerTest.verifyPdf(signed[1]).size());
		assertTrue(new CadesPadesSigner().containsSignerCode(signed[1], "RSSMRA80A01H501U"));
		assertEquals(2, service.signatures);
		assertTrue(RemoteSignLib.sessionKey.length() > 0, "session kept open");

		// the open session still covers another file: no second OTP
		String txt2 = tmp.resolve("allegato.txt").toString();
		Files.writeString(Path.of(txt2), "allegato");
		String[] signed2 = new String[1];
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new CadesPadesSigner().signFiles(null, new String[] {txt2}, signed2, out,
				false, false, true, true, false, false, new ArrayList(), true));
		assertEquals(1, CadesPadesSignerTest.verifyP7m(signed2[0]).size());
		assertEquals(3, service.signatures);
	}
}
