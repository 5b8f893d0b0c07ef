package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stands for the Namirial remote signature service (SOAP 1.1, namespace http://service.ws.nam/), served at
 * {@code /ExtendedSignature/services} by StubServer over plain HTTP (the real service also wants a TLS client
 * certificate: the stand-in does without it). Point the program at it with the slpct.ini key
 * {@code FirmaRemotaUrl=http://127.0.0.1:<port>/ExtendedSignature/services}.
 * <p>
 * One account (device {@link #username}, PIN {@link #pin}) with one OTP device ({@link #otpType}; an SMS device gets a
 * fresh code at each sendOtpBySMS, any other device shows {@link #currentOtp}). The signing key and its certificate
 * (subject SERIALNUMBER=TINIT-&lt;tax code&gt;) are made at start; signPKCS1WithSHA256WithoutImpl signs the
 * DigestInfo(SHA-256, hash) with that key. Sessions last {@link #sessionSeconds} seconds.
 * <p>
 * Each call, and the SMS with its code (what the user's phone would receive), is printed on the console and added to
 * {@link #log} (StubServer's /log).
 */
public final class NamirialStub implements HttpHandler {
	private static final String NS = "http://service.ws.nam/";
	private static final byte[] SHA256_PREFIX = {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
			0x02, 0x01, 0x05, 0x00, 0x04, 0x20};

	public String username = "DEVICE01";
	public String pin = "12345678";
	public String otpType = "SMS";
	public String otpId = "1";
	/** the OTP now valid (what the phone or the token would show) */
	public volatile String currentOtp;
	public int sessionSeconds = 180;
	public final X509Certificate certificate;
	private final KeyPair keyPair;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Long> sessions = new ConcurrentHashMap<>();
	/** number of hashes signed */
	public volatile int signatures = 0;
	/** where the calls and the SMS are recorded besides the console (StubServer's log), if set */
	public List<String> log = null;

	public NamirialStub() {
		this("ROSSI MARIO", "RSSMRA80A01H501U");
	}

	public NamirialStub(String commonName, String taxCode) {
		try {
			keyPair = newKeyPair();
			certificate = newCertificate(commonName, taxCode);
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
		currentOtp = newOtp();
	}

	private static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		return kpg.generateKeyPair();
	}

	private X509Certificate newCertificate(String commonName, String taxCode) throws Exception {
		X500Name subject = new X500Name("CN=" + commonName + ", SERIALNUMBER=TINIT-" + taxCode + ", C=IT");
		X500Name issuer = new X500Name("CN=Namirial stand-in CA, O=stubs, C=IT");
		Date from = new Date(System.currentTimeMillis() - 86400000L);
		Date to = new Date(System.currentTimeMillis() + 365L * 86400000L);
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(random.nextInt(Integer.MAX_VALUE)), from, to,
				subject, keyPair.getPublic());
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.nonRepudiation));
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
	}

	private String newOtp() {
		return String.format("%06d", random.nextInt(1000000));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String reply;
		int status = 200;
		try {
			Document doc = parse(ex.getRequestBody());
			Element op = firstChild(firstChild(doc.getDocumentElement(), "Body"), null);
			record(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + op.getLocalName());
			reply = answer(op);
		}
		catch (Exception e) {
			status = 500;
			reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.getMessage()) + "</faultstring></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private String answer(Element op) throws Exception {
		String name = op.getLocalName();
		Element cred = firstChild(op, "credentials");
		if (cred == null)
			throw new Exception("credentials mancanti");
		String user = text(cred, "username"), password = text(cred, "password"), sessionKey = text(cred, "sessionKey");
		if (!username.equals(user) || !pin.equals(password))
			throw new Exception("Credenziali non valide");
		String result;
		switch (name) {
		case "getCertificateWithoutImpl":
			result = Base64.getEncoder().encodeToString(certificate.getEncoded());
			break;
		case "getOTPList":
			return response(name, "<return><idOtp>" + otpId + "</idOtp><serialNumber>SN" + otpId + "</serialNumber><type>" + otpType + "</type></return>");
		case "sendOtpBySMS":
			currentOtp = newOtp();
			record("SMS al dispositivo " + username + ": codice OTP " + currentOtp);
			return response(name, "");
		case "openSession":
			checkOtp(cred);
			String key = UUID.randomUUID().toString();
			sessions.put(key, System.currentTimeMillis() + sessionSeconds * 1000L);
			result = key;
			break;
		case "getRemainingTimeForSession":
			result = String.valueOf(remaining(sessionKey));
			break;
		case "closeSession":
			sessions.remove(sessionKey == null ? "" : sessionKey);
			result = "true";
			break;
		case "signPKCS1WithSHA256WithoutImpl":
			if (sessionKey != null)
				remaining(sessionKey);
			else
				checkOtp(cred);
			byte[] hash = Base64.getMimeDecoder().decode(text(op, "hash"));
			if (hash.length != 32)
				throw new Exception("hash SHA-256 non valido");
			byte[] digestInfo = new byte[SHA256_PREFIX.length + 32];
			System.arraycopy(SHA256_PREFIX, 0, digestInfo, 0, SHA256_PREFIX.length);
			System.arraycopy(hash, 0, digestInfo, SHA256_PREFIX.length, 32);
			Signature sig = Signature.getInstance("NONEwithRSA");
			sig.initSign(keyPair.getPrivate());
			sig.update(digestInfo);
			result = Base64.getEncoder().encodeToString(sig.sign());
			signatures++;
			break;
		default:
			throw new Exception("Operazione non supportata: " + name);
		}
		return response(name, "<return>" + result + "</return>");
	}

	private void record(String line) {
		if (log != null)
			log.add(line);
		System.out.println(line);
	}

	private void checkOtp(Element cred) throws Exception {
		if (!otpId.equals(text(cred, "idOtp")) && !"-1".equals(text(cred, "idOtp")))
			throw new Exception("Dispositivo OTP sconosciuto");
		if (currentOtp == null || !currentOtp.equals(text(cred, "otp")))
			throw new Exception("OTP non valido");
		currentOtp = otpType.equalsIgnoreCase("SMS") ? null : newOtp();
	}

	private int remaining(String key) throws Exception {
		Long until = key != null ? sessions.get(key) : null;
		long left = until != null ? (until - System.currentTimeMillis()) / 1000 : -1;
		if (left <= 0)
			throw new Exception("Sessione non valida o scaduta");
		return (int) left;
	}

	private static String response(String op, String body) {
		return "<ns2:" + op + "Response xmlns:ns2=\"" + NS + "\">" + body + "</ns2:" + op + "Response>";
	}

	private static Document parse(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(buf.toByteArray()));
	}

	private static Element firstChild(Node parent, String localName) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static String text(Element parent, String localName) {
		Element e = firstChild(parent, localName);
		return e != null ? e.getTextContent().trim() : null;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
	}
}
