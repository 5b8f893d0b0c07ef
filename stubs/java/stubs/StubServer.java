package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for every remote host the program talks to, on 127.0.0.1 (one HTTP server):
 * <ul>
 * <li>{@code /dl/} download and update area (S-DL, S-UPD): static files of {@code <data>/dl}
 * (Catalogo_servizi/uffici.xml, qc_uffici.xml, certs/&lt;code&gt;.cer, RT/modelli_pdf_slpct.zip, the acts table,
 * the update manifest); 404 for absent files</li>
 * <li>{@code /PST/do/ufficiepda/uffici/ricerca/download.action} office certificates (S-PST) from {@code <data>/pst}</li>
 * <li>{@code /ServiziInterrogazioneRegindeExt/ServiziInterrogazioneSoggetto} court SOAP services, ReGIndE (S-PCT):
 * ricercaSoggetto (cognome/nome with trailing *) and dettagliSoggettoPerCodice over {@code <data>/reginde.txt}
 * (cognome;nome;codice fiscale;pec)</li>
 * <li>{@code /arpa/auth}, {@code /arpa/token} ARPA OAuth with PKCE (S-OA); {@code /pdart/upload}, {@code /pdart/insert}
 * pdaRT deposit</li>
 * <li>{@code /ExtendedSignature/services} Namirial remote signing (S-SIGN, {@link NamirialStub})</li>
 * <li>{@code /log} what arrived (one line per request); {@code /mail} the mails received by the SMTP stand-in</li>
 * </ul>
 * Usage: {@code StubServer [port (8089)] [--data <folder> (stubs/data)] [--smtp <port>] [--smtp-user address:login:password]}.
 * {@code --smtp} starts GreenMail SMTPS (implicit TLS, its own certificate) on 127.0.0.1.
 */
public final class StubServer {
	private final Path data;
	private final HttpServer server;
	private GreenMail greenMail;
	/** one line per request received */
	public final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, String[]> codes = new ConcurrentHashMap<>(); // code -> challenge, redirect
	private final Map<String, Boolean> accessTokens = new ConcurrentHashMap<>();
	private final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<>();
	private final Map<String, Long> uploads = new ConcurrentHashMap<>();
	/** deposits received by /pdart/insert */
	public final List<JSONObject> deposits = Collections.synchronizedList(new ArrayList<>());
	/** Namirial remote signing (S-SIGN), see NamirialStub */
	public final NamirialStub namirial = new NamirialStub();
	/** lifetime of the access tokens issued, seconds */
	public long tokenLifetime = 3600;
	private int uploadCounter = 0;

	public StubServer(int port, Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/dl/", this::download);
		server.createContext("/PST/do/ufficiepda/uffici/ricerca/download.action", this::pst);
		server.createContext("/ServiziInterrogazioneRegindeExt/ServiziInterrogazioneSoggetto", this::reginde);
		server.createContext("/arpa/auth", this::authorize);
		server.createContext("/arpa/token", this::token);
		server.createContext("/pdart/upload", this::upload);
		server.createContext("/pdart/insert", this::insert);
		namirial.log = log;
		server.createContext("/ExtendedSignature/services", namirial);
		server.createContext("/log", ex -> send(ex, 200, "text/plain", String.join("\n", log)));
		server.createContext("/mail", this::mail);
	}

	public StubServer start() {
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** base address, e.g. http://127.0.0.1:8089 */
	public String base() {
		return "http://127.0.0.1:" + port();
	}

	/** starts GreenMail SMTPS on the port with one user */
	public GreenMail startSmtp(int port, String address, String login, String password) {
		greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		greenMail.start();
		greenMail.setUser(address, login, password);
		return greenMail;
	}

	public void stop() {
		server.stop(0);
		if (greenMail != null)
			greenMail.stop();
	}

	// ---- S-DL / S-UPD ----
	private void download(HttpExchange ex) throws IOException {
		String rel = ex.getRequestURI().getPath().substring("/dl/".length());
		record(ex, rel);
		Path file = data.resolve("dl").resolve(rel).normalize();
		if (!file.startsWith(data.resolve("dl")) || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "not found: " + rel);
			return;
		}
		send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
	}

	// ---- S-PST ----
	private void pst(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String code = q.getOrDefault("codiceUfficio", "");
		record(ex, code);
		Path file = data.resolve("pst").resolve(code + ".cer").normalize();
		if (code.isEmpty() || !file.startsWith(data.resolve("pst")) || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "certificato non trovato");
			return;
		}
		send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
	}

	// ---- S-PCT (ReGIndE) ----
	private static final String NS = "http://www.giustizia.it/serviziTelematici/reginde/interrogazioniExt";

	private void reginde(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String user = ex.getRequestHeaders().getFirst("X-WASP-User");
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (user == null || user.isEmpty() || auth == null || !auth.startsWith("Basic ")) {
			record(ex, "senza credenziali");
			send(ex, 401, "text/plain", "credenziali mancanti");
			return;
		}
		Element op;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
			Element soapBody = firstChild(doc.getDocumentElement(), "Body");
			op = soapBody == null ? null : firstChild(soapBody, null);
		} catch (Exception e) {
			op = null;
		}
		if (op == null || !NS.equals(op.getNamespaceURI())) {
			record(ex, "richiesta non valida");
			send(ex, 500, "text/xml; charset=utf-8", fault("richiesta non valida"));
			return;
		}
		String name = op.getLocalName();
		List<String[]> rows = new ArrayList<>();
		Path reg = data.resolve("reginde.txt");
		List<String[]> register = new ArrayList<>();
		if (Files.isRegularFile(reg))
			for (String line : Files.readAllLines(reg, StandardCharsets.UTF_8))
				if (!line.isBlank() && !line.startsWith("#"))
					register.add(line.split(";", -1));
		if (name.equals("ricercaSoggetto")) {
			String surname = text(op, "cognome"), first = text(op, "nome");
			record(ex, name + " user=" + user + " cognome=" + surname + " nome=" + first);
			for (String[] r : register)
				if (matches(r[0], surname) && matches(r[1], first) && (surname.length() > 0 || first.length() > 0))
					rows.add(r);
		} else if (name.equals("dettagliSoggettoPerCodice")) {
			String cf = text(op, "codiceFiscale");
			record(ex, name + " user=" + user + " codiceFiscale=" + cf);
			for (String[] r : register)
				if (r[2].equalsIgnoreCase(cf)) {
					rows.add(r);
					break;
				}
		} else {
			record(ex, "operazione sconosciuta " + name);
			send(ex, 500, "text/xml; charset=utf-8", fault("operazione sconosciuta: " + name));
			return;
		}
		StringBuilder sb = new StringBuilder("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>");
		sb.append("<ns2:").append(name).append("Response xmlns:ns2=\"").append(NS).append("\">");
		for (String[] r : rows)
			sb.append("<return><soggetto><cognome>").append(xml(r[0])).append("</cognome><nome>").append(xml(r[1]))
					.append("</nome><codFisc>").append(xml(r[2])).append("</codFisc><pec>").append(xml(r[3]))
					.append("</pec></soggetto></return>");
		sb.append("</ns2:").append(name).append("Response></S:Body></S:Envelope>");
		send(ex, 200, "text/xml; charset=utf-8", sb.toString());
	}

	/** value with a trailing * matches as a prefix, without as the whole text; empty matches all */
	private static boolean matches(String value, String pattern) {
		if (pattern.isEmpty())
			return true;
		if (pattern.endsWith("*"))
			return value.toUpperCase().startsWith(pattern.substring(0, pattern.length() - 1).toUpperCase());
		return value.equalsIgnoreCase(pattern);
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static String text(Element parent, String localName) {
		Element e = firstChild(parent, localName);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static String fault(String text) {
		return "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><S:Fault><faultcode>S:Client</faultcode><faultstring>"
				+ xml(text) + "</faultstring></S:Fault></S:Body></S:Envelope>";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- S-OA (ARPA OAuth + pdaRT) ----
	private void authorize(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		record(ex, "client_id=" + q.get("client_id") + " state=" + q.get("state") + " method=" + q.get("code_challenge_method"));
		String redirect = q.get("redirect_uri");
		if (redirect == null || !"code".equals(q.get("response_type")) || q.get("client_id") == null) {
			send(ex, 400, "text/plain", "richiesta di autorizzazione non valida");
			return;
		}
		String code = UUID.randomUUID().toString();
		codes.put(code, new String[] { q.get("code_challenge"), redirect });
		String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
				+ (q.get("state") != null ? "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8) : "");
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, "text/plain", "");
	}

	private void token(HttpExchange ex) throws IOException {
		Map<String, String> f = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String grant = f.getOrDefault("grant_type", "");
		record(ex, "grant_type=" + grant);
		if (grant.equals("authorization_code")) {
			String[] c = codes.remove(f.getOrDefault("code", ""));
			if (c == null || !c[1].equals(f.get("redirect_uri")) || !challenge(f.get("code_verifier")).equals(c[0])) {
				send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
				return;
			}
		} else if (grant.equals("refresh_token")) {
			if (refreshTokens.remove(f.getOrDefault("refresh_token", "")) == null) {
				send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
				return;
			}
		} else {
			send(ex, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
			return;
		}
		JSONObject reply = new JSONObject();
		String access = jwt(System.currentTimeMillis() / 1000 + tokenLifetime);
		String refresh = UUID.randomUUID().toString();
		accessTokens.put(access, true);
		refreshTokens.put(refresh, true);
		reply.put("access_token", access);
		reply.put("refresh_token", refresh);
		reply.put("token_type", "Bearer");
		reply.put("expires_in", tokenLifetime);
		send(ex, 200, "application/json", reply.toJSONString());
	}

	private static String challenge(String verifier) {
		if (verifier == null)
			return "";
		try {
			return Base64.getUrlEncoder().withoutPadding().encodeToString(
					MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
		} catch (Exception e) {
			return "";
		}
	}

	private static String jwt(long exp) {
		Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
		return enc.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ enc.encodeToString(("{\"sub\":\"slpct\",\"exp\":" + exp + ",\"jti\":\"" + UUID.randomUUID() + "\"}").getBytes(StandardCharsets.UTF_8)) + ".";
	}

	private boolean authorized(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String role = ex.getRequestHeaders().getFirst("X-ROLE");
		if (auth == null || !auth.startsWith("Bearer ") || !accessTokens.containsKey(auth.substring(7)) || role == null || role.isEmpty()) {
			record(ex, "non autorizzato");
			send(ex, 401, "application/json", "{\"error\":\"unauthorized\"}");
			return false;
		}
		return true;
	}

	private void upload(HttpExchange ex) throws IOException {
		if (!authorized(ex))
			return;
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || !ct.startsWith("multipart/form-data") || !new String(body, StandardCharsets.ISO_8859_1).contains("name=\"file\"")) {
			record(ex, "upload senza parte file");
			send(ex, 400, "application/json", "{\"error\":\"file mancante\"}");
			return;
		}
		String id;
		synchronized (this) {
			id = "A" + (++uploadCounter);
		}
		uploads.put(id, (long) body.length);
		record(ex, "X-ROLE=" + ex.getRequestHeaders().getFirst("X-ROLE") + " id=" + id + " bytes=" + body.length);
		ex.getResponseHeaders().set("Location", base() + "/pdart/allegati/" + id);
		send(ex, 201, "text/plain", "creato");
	}

	private void insert(HttpExchange ex) throws IOException {
		if (!authorized(ex))
			return;
		JSONObject json;
		try {
			json = (JSONObject) new JSONParser().parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 400, "application/json", "{\"error\":\"json non valido\"}");
			return;
		}
		record(ex, json.toJSONString());
		List<Object> ids = new ArrayList<>();
		ids.add(json.get("idAllegato"));
		if (json.get("idAllegati") != null)
			ids.addAll((List<?>) json.get("idAllegati"));
		for (Object id : ids)
			if (id == null || !uploads.containsKey(id.toString())) {
				send(ex, 400, "application/json", "{\"error\":\"allegato sconosciuto: " + id + "\"}");
				return;
			}
		deposits.add(json);
		send(ex, 200, "application/json", "{\"esito\":\"OK\",\"idDeposito\":\"D" + deposits.size() + "\"}");
	}

	// ---- mails received by GreenMail ----
	private void mail(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (greenMail != null) {
			try {
				for (MimeMessage m : greenMail.getReceivedMessages()) {
					sb.append("From: ").append(m.getHeader("From", ",")).append(" | To: ").append(m.getHeader("To", ","))
							.append(" | Subject: ").append(m.getSubject());
					if (m.getContent() instanceof MimeMultipart) {
						MimeMultipart mp = (MimeMultipart) m.getContent();
						for (int i = 0; i < mp.getCount(); i++)
							if (Part.ATTACHMENT.equalsIgnoreCase(mp.getBodyPart(i).getDisposition())) {
								java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
								mp.getBodyPart(i).getDataHandler().writeTo(bytes);
								sb.append(" | allegato: ").append(mp.getBodyPart(i).getFileName()).append(" (").append(bytes.size()).append(" byte)");
							}
					}
					sb.append('\n');
				}
			} catch (Exception e) {
				sb.append(e);
			}
		}
		send(ex, 200, "text/plain", sb.toString());
	}

	// ---- helpers ----
	private void record(HttpExchange ex, String what) {
		String line = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + what;
		log.add(line);
		System.out.println(line);
	}

	private static Map<String, String> query(String q) {
		Map<String, String> m = new HashMap<>();
		if (q != null && !q.isEmpty())
			for (String p : q.split("&")) {
				int i = p.indexOf('=');
				m.put(URLDecoder.decode(i >= 0 ? p.substring(0, i) : p, StandardCharsets.UTF_8),
						i >= 0 ? URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8) : "");
			}
		return m;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = 8089, smtp = 0;
		Path dir = Paths.get("stubs", "data");
		String[] user = { "avvocato@pec.example", "avvocato", "password" };
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--data"))
				dir = Paths.get(args[++i]);
			else if (args[i].equals("--smtp"))
				smtp = Integer.parseInt(args[++i]);
			else if (args[i].equals("--smtp-user"))
				user = args[++i].split(":", 3);
			else
				port = Integer.parseInt(args[i]);
		}
		StubServer s = new StubServer(port, dir.toAbsolutePath()).start();
		System.out.println("StubServer on " + s.base() + " (data " + dir.toAbsolutePath() + ")");
		if (smtp > 0) {
			s.startSmtp(smtp, user[0], user[1], user[2]);
			System.out.println("SMTPS (GreenMail) on 127.0.0.1:" + smtp + " user " + user[1] + "/" + user[2]);
		}
	}
}
