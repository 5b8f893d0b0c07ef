package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * An attachment marked "deposito complementare" leaves the envelope for DepCompl1, with that
 * deposit's own main act and DepositoComplementare act (the one SLPCT_DEP_COMPL reopens), all signed, in its own Atto.enc.
 */
class ComplementaryDepositTest {

	static final String SENDER = "RSSMRA80A01H501U";

	@AfterEach
	void tearDown() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** a memoria (SICID: the DepositoComplementare act of the acts table) and a giudice di pace act (the DepositoComplementare of its own schema) */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"CC|0|ME001|Memoria|" + SchemaReaderTest.NS_MEMORIA + "|<dataUdienza xsi:nil=\"true\"/><tipoMemoria>MI</tipoMemoria><oggetto>Memoria istruttoria</oggetto>|DepositoComplementare",
			"SIGP||GP001|DepositoGiudiceDiPace|http://schemi.processotelematico.giustizia.it/sigp/corsocausa/v1||Sistema-pubbl-sigp" })
	void complementaryAttachmentGoesSignedIntoItsOwnDeposit(String registro, String ruolo, String atto, String root, String ns,
			String fields, String complSchema) throws Exception {
		ProgramStart start = new ProgramStart(ProgramStart.iniText("keystore-p12=S\nFirmaRemotaNoWarning=S\n"),
				"<Avvocato mittente=\"true\"><Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>" + SENDER + "</CodiceFiscale></Avvocato>");
		Files.copy(Path.of("src/main/dist/certs/0000000001.cer"), Files.createDirectories(start.all.resolve("certs")).resolve("0000000001.cer"));
		// an envelope saved earlier: an act with two attachments, the second marked for a complementary deposit
		Path busta = Files.createDirectories(start.docs.resolve(SENDER).resolve("Pratica Bianchi").resolve("Memoria Bianchi"));
		Files.write(busta.resolve("DatiAtto.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:" + root + " xmlns:p=\"" + ns
				+ "\" xmlns:pt=\"" + SchemaReaderTest.NS_TA + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><pt:procedimento"
				+ (ruolo == null ? "" : " ruolo=\"ContenziosoCivile\"") + " ufficio=\"0000000001\"/><riferimentoProcedimento><pt:numero>1234</pt:numero><pt:anno>2025</pt:anno></riferimentoProcedimento>" + (fields == null ? "" : fields)
				+ "<allegati><pt:allegato id=\"IDA0\"/><pt:allegato id=\"IDA1\"/>"
				+ "</allegati></p:" + root + ">").getBytes(StandardCharsets.UTF_8));
		StringBuilder ini = new StringBuilder("last-codfisc-sender=" + SENDER + "\nVersioneSchema=" + AppSettings.schemaVersion
				+ "\nlast-registro-cod=" + registro + "\nlast-ruolo-cod=" + (ruolo == null ? "" : ruolo) + "\nlast-atto-cod=" + atto + "\nlast-uff-cod=0000000001\nallegati=2\nbusta-atto-principale="
				+ CadesPadesSignerTest.pdf(busta, "memoria.pdf") + "\n");
		for (int i = 0; i < 2; i++)
			ini.append("allegato." + i + ".file=" + CadesPadesSignerTest.pdf(busta, "doc" + i + ".pdf") + "\nallegato." + i + ".id=IDA" + i
					+ "\nallegato." + i + ".id-vincolato=S\nallegato." + i + ".complementare=" + (i == 1 ? "S" : "N") + "\n");
		Files.write(busta.resolve("DatiAtto.ini"), ini.toString().getBytes(StandardCharsets.ISO_8859_1));

		// "Apri", then "Avanti" through the form to the deposit panel and its "Crea busta"; "Firma tutto" with the sender's key
		Files.createDirectories(busta.resolve("DepCompl2")); // one of an earlier "Crea busta", replaced
		DepositPanel panel = start.toDepositPanel(busta);
		ParentDialog dlg = ProgramStart.creaBusta(panel);
		String p12 = start.docs.resolve("firma.p12").toString();
		SigningKeys.valid("ROSSI MARIO", SENDER).writePkcs12(p12, "segreta");
		assertEquals("File firmati con successo", ProgramStart.signAll(dlg, p12, "segreta"));
		SwingDriver.click(dlg.getContentPane(), "btCreaBusta");
		String created = SwingDriver.dismissMessage();
		assertTrue(String.valueOf(created).contains("creato un deposito complementare"), created);

		assertFalse(Files.exists(busta.resolve("DepCompl2")));
		File deposit = busta.resolve("DepCompl1").toFile();
		Map<String, byte[]> files = openEnvelope(new File(deposit, "Atto.enc"));
		assertEquals("[DepositoComplementare.pdf.p7m, DatiAtto.xml.p7m, doc1.pdf.p7m]", files.keySet().toString());
		assertArrayEquals(Files.readAllBytes(new File(deposit, "doc1.pdf.p7m").toPath()), files.get("doc1.pdf.p7m"));
		assertTrue(CadesPadesSignerTest.verifyP7m(new File(deposit, "doc1.pdf.p7m").getPath()).get(0).getSubjectX500Principal().toString().contains(SENDER));
		String xml = new String((byte[]) new CMSSignedData(files.get("DatiAtto.xml.p7m")).getSignedContent().getContent(), StandardCharsets.UTF_8);
		SchemaReaderTest.validate(SchemaReaderTest.SET + "Atti/" + complSchema + ".xsd", xml);
		// the deposit's DatiAtto.xml as "Apri" recognises (and refuses) it
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DepositoComplementare"), xml);
		assertTrue(xml.contains("<p:destinazione ufficio=\"0000000001\"/>") && xml.contains("nomeFile=\"doc1.pdf\""), xml);
		assertFalse(openEnvelope(busta.resolve("Atto.enc").toFile()).containsKey("doc1.pdf.p7m"));

		// "Crea busta" again: the deposit rebuilt with its attachment in its index
		SwingDriver.waitClosed(dlg);
		ProgramStart.creaBusta(panel);
		xml = Files.readString(deposit.toPath().resolve("DatiAtto.xml"));
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DepositoComplementare") && xml.contains("nomeFile=\"doc1.pdf\""), xml);
	}

	/**
	 * From the launch: SLPCT_DEP_COMPL on a DepCompl folder goes to its deposit; its "Crea busta" rewrites DatiAtto.xml
	 * with the header by which "Apri" refuses a complementary deposit
	 */
	@Test
	void depositReopenedBySlpctDepComplKeepsTheHeaderApriRefuses() throws Exception {
		Path deposit = Files.createDirectories(Files.createTempDirectory("slpct-busta").resolve("DepCompl1"));
		String ns = "http://schemi.processotelematico.giustizia.it/sicid/sistema/pubblico/depositocomplementare";
		Files.write(deposit.resolve("DatiAtto.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DepositoComplementare xmlns:p=\"" + ns + "\" xmlns=\"" + ns
				+ "\"><p:destinazione ufficio=\"0000000001\"/><p:allegati><pt:allegato id=\"IDA1\" xmlns:pt=\"" + SchemaReaderTest.NS_TA
				+ "\"/></p:allegati></DepositoComplementare>").getBytes(StandardCharsets.UTF_8));
		Files.write(deposit.resolve("DatiAtto.ini"), ("allegati=1\nallegato.0.file=" + CadesPadesSignerTest.pdf(deposit, "doc1.pdf")
				+ "\nallegato.0.id=IDA1\nbusta-atto-principale=" + CadesPadesSignerTest.pdf(deposit, "DepositoComplementare.pdf")
				+ "\nbusta-riferimento-interno=ID12345678901234567890\n").getBytes(StandardCharsets.ISO_8859_1));
		Files.write(deposit.resolve("Atto.enc"), "busta cifrata".getBytes(StandardCharsets.ISO_8859_1));
		try {
			ProgramStart start = new ProgramStart(ProgramStart.iniText("keystore-p12=S\n"), "<Avvocato mittente=\"true\"><Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>"
					+ SENDER + "</CodiceFiscale></Avvocato>", "SLPCT_BUSTA_FOLDER", deposit.toString(), "SLPCT_DEP_COMPL", "AVVCODFISC", SENDER);
			Files.copy(Path.of("src/main/dist/certs/0000000001.cer"), Files.createDirectories(start.all.resolve("certs")).resolve("0000000001.cer"));
			MainMenuPanel menu = start.frame.getMainContentPane();
			for (int i = 0; i < 10 && MainWindowTest.findType(menu, DepositPanel.class) == null; i++) {
				SwingDriver.click(menu, "btAvanti");
				SwingDriver.sleep(500);
			}
			ProgramStart.creaBusta(MainWindowTest.findType(menu, DepositPanel.class));
			String xml = Files.readString(deposit.resolve("DatiAtto.xml"));
			assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DepositoComplementare") && xml.contains("nomeFile=\"doc1.pdf\""), xml);
			SchemaReaderTest.validate(SchemaReaderTest.SET + "Atti/DepositoComplementare.xsd", xml);
		} finally {
			SlpctLauncher.depCompl = false;
		}
	}

	/** the files of an Atto.enc, opened with the test office's key (stubs/data/office-0000000001.p12, password test) */
	static Map<String, byte[]> openEnvelope(File enc) throws Exception {
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Path.of("stubs/data/office-0000000001.p12"))) {
			ks.load(in, "test".toCharArray());
		}
		PrivateKey key = (PrivateKey) ks.getKey(ks.aliases().nextElement(), "test".toCharArray());
		byte[] mime = new CMSEnvelopedData(Files.readAllBytes(enc.toPath())).getRecipientInfos().getRecipients().iterator().next()
				.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider("BC"));
		MimeMultipart mp = (MimeMultipart) new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(mime)).getContent();
		Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		for (int i = 0; i < mp.getCount(); i++)
			files.put(mp.getBodyPart(i).getFileName(), mp.getBodyPart(i).getInputStream().readAllBytes());
		return files;
	}
}
