package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.StubServer;

/** J54 ReGIndE search by name and by fiscal code, the reply parsing and the retry rule of the SOAP client. */
class PctSoapClientTest {
	static StubServer stub;
	static final String SENDER = "SNDCFS80A01H501X";

	@BeforeAll
	static void start() throws Exception {
		stub = new StubServer(0, Paths.get("stubs", "data").toAbsolutePath()).start();
		PctSoapClient.cachedBaseUrl = stub.base();
	}

	@AfterAll
	static void stop() {
		stub.stop();
	}

	@Test
	void searchByNameAndByFiscalCode() throws Exception {
		ArrayList found = PctSoapClient.searchSubjects(SENDER, "ross", "mar");
		assertEquals(2, found.size());
		SubjectInfo first = (SubjectInfo) found.get(0);
		assertEquals("ROSSI", first.surname);
		assertEquals("MARIO", first.name);
		assertEquals("RSSMRA80A01H501U", first.fiscalCode);
		assertEquals("mario.rossi@pec.example", first.pec);
		assertTrue(stub.log.get(stub.log.size() - 1).contains("user=" + SENDER + " cognome=ross* nome=mar*"));

		SubjectInfo one = PctSoapClient.findSubjectByCode(SENDER, "BNCGLI75C45F205X");
		assertEquals("giulia.bianchi@pec.example", one.pec);

		assertTrue(PctSoapClient.searchSubjects(SENDER, "VERDI", "").isEmpty());
		assertNull(PctSoapClient.findSubjectByCode(SENDER, "XXXXXX00X00X000X"));
	}

	@Test
	void resultsDialogOffersTheFoundLawyers() {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
		AppSettings.envelopeSizeText = SENDER;
		// as FormPanel.searchLawyer builds it: first name, last name, fiscal code
		SearchResultsDialog dialog = new SearchResultsDialog("", "bianchi", null);
		try {
			assertEquals("BNCGLI75C45F205X", dialog.getResultsPanel().getSelected().fiscalCode);
		} finally {
			dialog.dispose();
		}
	}

	@Test
	void serviceDownGivesError() {
		String saved = PctSoapClient.cachedBaseUrl;
		PctSoapClient.cachedBaseUrl = "http://127.0.0.1:1";
		try {
			PctException e = assertThrows(PctException.class, () -> PctSoapClient.searchSubjects(SENDER, "ROSSI", ""));
			assertTrue(e.getMessage().contains("127.0.0.1:1"));
		} finally {
			PctSoapClient.cachedBaseUrl = saved;
		}
	}

	/** a server that answers with the given status first, then with an empty search result */
	static HttpServer failingOnce(int status, AtomicInteger calls) throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] b;
			if (calls.incrementAndGet() == 1) {
				b = "errore".getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/plain");
				ex.sendResponseHeaders(status, b.length);
			} else {
				b = ("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><ns2:ricercaSoggettoResponse"
						+ " xmlns:ns2=\"http://www.giustizia.it/serviziTelematici/reginde/interrogazioniExt\"/></S:Body></S:Envelope>")
						.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				ex.sendResponseHeaders(200, b.length);
			}
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return s;
	}

	@Test
	void serverErrorIsRetriedOtherErrorsAreNot() throws Exception {
		String saved = PctSoapClient.cachedBaseUrl;
		AtomicInteger calls = new AtomicInteger();
		HttpServer s = failingOnce(500, calls);
		try {
			PctSoapClient.cachedBaseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
			assertTrue(PctSoapClient.searchSubjects(SENDER, "ROSSI", "").isEmpty());
			assertEquals(2, calls.get());
		} finally {
			s.stop(0);
		}
		AtomicInteger calls404 = new AtomicInteger();
		s = failingOnce(404, calls404);
		try {
			PctSoapClient.cachedBaseUrl = "http://127.0.0.1:" + s.getAddress().getPort();
			PctException e = assertThrows(PctException.class, () -> PctSoapClient.searchSubjects(SENDER, "ROSSI", ""));
			assertTrue(e.getMessage().contains("404"));
			assertEquals(1, calls404.get());
		} finally {
			s.stop(0);
			PctSoapClient.cachedBaseUrl = saved;
		}
	}
}
