package app.oauth;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import appmain.AppSettings;
import stubs.StubServer;

/** J46 pdaRT: browser login (code + PKCE through the desk stand-in), upload, insert; the OAuth state check. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OAuthClientTest {
	static StubServer stub;
	static int callbackPort;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// the desk stand-in fetches the login page with curl, as a browser would
		Assumptions.assumeTrue(hasCurl(), "curl needed");
		stub = new StubServer(0, Paths.get("stubs", "data").toAbsolutePath()).start();
		OAuthConfig.load();
		try (ServerSocket s = new ServerSocket(0)) {
			callbackPort = s.getLocalPort();
		}
		OAuthConfig.redirectUri = "http://127.0.0.1:" + callbackPort + "/";
		OAuthConfig.authUrl = stub.base() + "/arpa/auth";
		OAuthConfig.tokenUrl = stub.base() + "/arpa/token";
		OAuthConfig.uploadUrl = stub.base() + "/pdart/upload";
		OAuthConfig.insertUrl = stub.base() + "/pdart/insert";
		AppSettings.interactiveMode = false;
	}

	static boolean hasCurl() {
		try {
			return new ProcessBuilder("curl", "--version").start().waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	@AfterAll
	static void stop() {
		if (OAuthClient.refreshThread != null)
			OAuthClient.refreshThread.interrupt();
		AppSettings.deskCommand = "";
		if (stub != null)
			stub.stop();
	}

	@Test
	@Order(1)
	void callbackWithAnotherStateIsRefused() throws Exception {
		// the "browser" goes straight back to the program with a forged state
		AppSettings.deskCommand = "curl -s -o /dev/null http://127.0.0.1:" + callbackPort + "/?code=x&state=forged";
		Exception e = assertThrows(Exception.class, () -> OAuthClient.uploadFile("AVV", "AVV", "pom.xml"));
		assertTrue(e.getMessage().contains("invalid state"), e.getMessage());
	}

	@Test
	@Order(2)
	void loginUploadInsert() throws Exception {
		AppSettings.deskCommand = "sh stubs/desk.sh";
		Path f1 = Files.writeString(dir.resolve("Atto.pdf.p7m"), "atto firmato");
		Path f2 = Files.writeString(dir.resolve("Allegato.pdf.p7m"), "allegato firmato");
		ArrayList ids = new ArrayList();
		ids.add(OAuthClient.uploadFile("AVV", "AVV", f1.toString()));
		ids.add(OAuthClient.uploadFile("AVV", "AVV", f2.toString()));
		assertEquals("A1", ids.get(0));
		assertEquals("A2", ids.get(1));
		assertNotNull(OAuthClient.refreshThread, "token lifetime read from the access token");
		assertTrue(OAuthClient.insertDeposit("RSSMRA80A01H501U", "AVV", ids, "Ricorso", "CC", "0000000001", ""));
		assertEquals(1, stub.deposits.size());
		assertEquals("A1", stub.deposits.get(0).get("idAllegato"));
		assertEquals("[\"A2\"]", stub.deposits.get(0).get("idAllegati").toString());
		assertEquals("RSSMRA80A01H501U", stub.deposits.get(0).get("codiceFiscaleMittente"));
		assertFalse(stub.deposits.get(0).containsKey("codiceSportello"));

		// closing the program (MainFrame, pdaRT) interrupts the refresh thread: it must end
		OAuthClient.refreshThread.interrupt();
		OAuthClient.refreshThread.join(15000);
		assertFalse(OAuthClient.refreshThread.isAlive());
	}
}
