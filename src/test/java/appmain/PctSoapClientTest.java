package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import app.widgets.CodedComboBox;

import stubs.StubServer;

/** ReGIndE search from the relata form by name and by fiscal code, the reply parsing and the retry rule of the SOAP client. */
class PctSoapClientTest {
	static StubServer stub;
	static final String SENDER = "SNDCFS80A01H501X";

	@BeforeAll
	static void start() throws Exception {
		stub = new StubServer(0, Paths.get("stubs", "data").toAbsolutePath()).start();
	}

	@AfterAll
	static void stop() {
		stub.stop();
	}

	/** the relata form's "Cerca nel ReGIndE": too short a name is refused, a name or a tax code lists the lawyers found */
	@Test
	void searchFromTheRelataFormFillsTheLawyer() throws Exception {
		Path docs = Files.createTempDirectory("slpct-reginde");
		MainMenuPanel menu = ModesRelataTest.startRelata(docs, "url-pct-base=" + stub.base() + "\n");
		try {
			WizardDialog row = ModesRelataTest.newRow(menu, 1);
			Container form = row.getContentPane();
			int calls = stub.log.size();
			SwingDriver.type(form, "cognome", "Ro");
			SwingDriver.click(form, "btSearchReGIndE");
			assertTrue(SwingDriver.dismissMessage().contains("Specificare almeno 3 caratteri"));
			assertEquals(calls, stub.log.size());

			SwingDriver.type(form, "cognome", "ROS");
			SwingDriver.click(form, "btSearchReGIndE");
			SearchResultsDialog found = SwingDriver.waitWindow(SearchResultsDialog.class);
			JTable table = MainWindowTest.findType(found, JTable.class);
			assertEquals(2, table.getRowCount());
			assertTrue(stub.log.get(stub.log.size() - 1).contains("user=RSSMRA80A01H501U cognome=ROS* nome="));
			SwingDriver.onEdt(() -> table.setRowSelectionInterval(1, 1));
			SwingDriver.click(found.getContentPane(), "btConferma");
			SwingDriver.waitClosed(found);
			SwingDriver.onEdt(() -> {
				assertEquals("Maria", ((JTextComponent) SwingDriver.find(form, "nome")).getText());
				assertEquals("Rossi", ((JTextComponent) SwingDriver.find(form, "cognome")).getText());
				assertEquals("RSSMRA85M41H501U", ((JTextComponent) SwingDriver.find(form, "codiceFiscale")).getText());
				assertEquals("maria.rossi@pec.example", ((JTextComponent) SwingDriver.find(form, "indirizzoPec")).getText());
				assertEquals("RegInde", ((CodedComboBox) SwingDriver.find(form, "pubblicoElenco")).getCode());
			});

			// by tax code, one lawyer; the row then takes the register's code as valid
			SwingDriver.type(form, "nome", "");
			SwingDriver.type(form, "cognome", "");
			SwingDriver.type(form, "codiceFiscale", "BNCGLI75C45F205Z");
			SwingDriver.click(form, "btSearchReGIndE");
			found = SwingDriver.waitWindow(SearchResultsDialog.class);
			assertEquals(1, MainWindowTest.findType(found, JTable.class).getRowCount());
			SwingDriver.click(found.getContentPane(), "btConferma");
			SwingDriver.waitClosed(found);
			assertEquals("giulia.bianchi@pec.example", ((JTextComponent) SwingDriver.find(form, "indirizzoPec")).getText());
			SwingDriver.click(form, "btAvanti");
			String question = SwingDriver.answer(JOptionPane.YES_OPTION);
			assertFalse(question.contains("codice fiscale"), question);
			SwingDriver.waitClosed(row);

			assertTrue(PctSoapClient.searchSubjects("RSSMRA80A01H501U", "VERDI", "").isEmpty());
			assertNull(PctSoapClient.findSubjectByCode("RSSMRA80A01H501U", "XXXXXX00X00X000X"));
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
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
