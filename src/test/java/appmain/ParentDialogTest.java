package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Crea busta": the window opened on a signed envelope writes Atto.enc, the MIME message of the signed
 * files encrypted to the office certificate; the checks that refuse it (on a window built here); deferred signing.
 */
class ParentDialogTest {

	static final String SENDER = "RSSMRA85T10A562S";
	static final String OFFICE = "0580910098";

	@TempDir
	Path tmp;

	String dir;
	KeyPair officeKeys;
	KeyPair senderKeys;
	X509Certificate senderCert;
	String mainAct;
	private String[] saved;

	@BeforeEach
	void setUp() throws Exception {
		saved = new String[] { AppSettings.currentEnvelopeDir, AppSettings.certsDir, AppSettings.mainActPath };
		if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
		AppSettings.interactiveMode = false;
		dir = tmp.resolve("busta").toString() + File.separator;
		new File(dir).mkdirs();
		File certDir = tmp.resolve("certs").toFile();
		certDir.mkdirs();
		officeKeys = keys();
		Files.write(new File(certDir, OFFICE + ".cer").toPath(), cert("CN=Ufficio di prova", officeKeys).getEncoded());
		senderKeys = keys();
		senderCert = cert("CN=" + SENDER, senderKeys);

		mainAct = dir + "atto.pdf";
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(mainAct);
		}
		Files.write(new File(dir + "DatiAtto.xml").toPath(),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><Atto/>".getBytes(StandardCharsets.UTF_8));
		AppSettings.currentEnvelopeDir = dir;
		AppSettings.mainActPath = mainAct;
		AppSettings.certsDir = certDir.getAbsolutePath();
		AppSettings.destinationOfficeCode = OFFICE;
		AppSettings.envelopeSizeText = SENDER;
		AppSettings.envelopeId = "Busta di prova";
		AppSettings.attachments = new Vector();
		AppSettings.attachments.add(attachment("allegato1.txt", "primo allegato"));
		AppSettings.attachments.add(attachment("allegato2.txt", "secondo allegato"));
	}

	@AfterEach
	void tearDown() {
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;
		AppSettings.interactiveMode = true;
		AppSettings.attachments = new Vector();
		AppSettings.currentEnvelopeDir = saved[0];
		AppSettings.certsDir = saved[1];
		AppSettings.mainActPath = saved[2];
	}

	/** From the program's start: "Firma tutto", then "Crea busta" in the signing window opened from the deposit panel */
	@Test
	void createsAttoEncThatTheOfficeKeyOpensToTheFilesPutIn() throws Exception {
		ProgramStart start = new ProgramStart(ProgramStart.iniText("keystore-p12=S\nFirmaRemotaNoWarning=S\n"), DepositPanelTest.LAWYER);
		Path busta = start.envelope(DepositPanelTest.SENDER, "Busta di prova", "0000000001", "atto.pdf", "allegato1.txt", "allegato2.txt");
		String p12 = start.docs.resolve("firma.p12").toString();
		SigningKeys.valid("ROSSI MARIO", DepositPanelTest.SENDER).writePkcs12(p12, "segreta");
		DepositPanel deposit = start.toDepositPanel(busta);
		ParentDialog dialog = ProgramStart.creaBusta(deposit);
		assertEquals("File firmati con successo", ProgramStart.signAll(dialog, p12, "segreta"));
		assertTrue(AppSettings.complementaryDepositsEnabled); // on, with no complementary deposit made
		SwingDriver.click(dialog.getContentPane(), "btCreaBusta");
		String created = SwingDriver.answer(JOptionPane.OK_OPTION);
		assertTrue(dialog.envelopeCreated, created);
		assertFalse(created.contains("deposito complementare"), created);
		SwingDriver.click(dialog.getContentPane(), "btAnnulla");
		SwingDriver.waitClosed(dialog);
		assertTrue(deposit.sendButton.isEnabled(), "the deposit panel offers the envelope to send");

		String dir = busta.toString() + File.separator;
		MimeMultipart parts = (MimeMultipart) new MimeMessage(Session.getInstance(new Properties()),
				new ByteArrayInputStream(decrypt(Files.readAllBytes(busta.resolve("Atto.enc"))))).getContent();
		assertEquals(4, parts.getCount());
		assertPart(parts, 0, dir + "atto.pdf.p7m", "<" + dialog.mainActFileName + ">");
		assertPart(parts, 1, dir + "DatiAtto.xml.p7m", "<" + dialog.dataFileName + ">");
		for (int i = 0; i < 2; i++)
			assertPart(parts, i + 2, dir + "allegato" + (i + 1) + ".txt.p7m", "<IDA" + i + ">");
	}

	@Test
	void refusesWithoutTheOfficeCertificate() throws Exception {
		new File(AppSettings.certsDir, OFFICE + ".cer").delete();
		ParentDialog dialog = openDialog();
		sign(mainAct);
		sign(dir + "DatiAtto.xml");
		// "provare a scaricare adesso tale certificato?" -> No
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(1))) {
			SwingUtilities.invokeAndWait(() -> ParentDialog.onCreateEnvelope(dialog, null));
			assertTrue(answerer.allMessages().contains("non possiede un certificato"), answerer.allMessages());
		} finally {
			dispose(dialog);
		}
		assertFalse(dialog.envelopeCreated);
		assertFalse(new File(dir + "Atto.enc").exists());
	}

	@Test
	void refusesAnUnsignedMainAct() throws Exception {
		ParentDialog dialog = openDialog();
		sign(dir + "DatiAtto.xml");
		try (DialogAnswerer answerer = new DialogAnswerer()) {
			SwingUtilities.invokeAndWait(() -> ParentDialog.onCreateEnvelope(dialog, null));
			assertTrue(answerer.allMessages().contains("Atto principale non firmato"), answerer.allMessages());
		} finally {
			dispose(dialog);
		}
		assertFalse(new File(dir + "Atto.enc").exists());
	}

	@Test
	void stopsOver30MbWhenTheUserDoesNotGoOn() throws Exception {
		ActData big = attachment("perizia.txt", "");
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big.fileName, "rw")) {
			f.setLength(20L * 1024 * 1024); // sparse: the estimate of the encrypted envelope goes over 30 MB
		}
		AppSettings.attachments.add(big);
		ParentDialog dialog = openDialog();
		sign(mainAct);
		sign(dir + "DatiAtto.xml");
		// "E' molto probabile che la dimensione della busta superi il limite ... Proseguire comunque?" -> No
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(1))) {
			SwingUtilities.invokeAndWait(() -> ParentDialog.onCreateEnvelope(dialog, null));
			assertEquals(1, answerer.questions.size());
			assertTrue(answerer.questions.get(0).contains("30 MB"));
		} finally {
			dispose(dialog);
		}
		assertFalse(new File(dir + "Atto.enc").exists());
	}

	/** From the program's start (FirmaDifferita=S), the main act chosen from a folder outside the envelope */
	@Test
	void deferredSigningExportLocksAndTheSignedZipUnlocks() throws Exception {
		ProgramStart start = new ProgramStart(ProgramStart.iniText("FirmaDifferita=S\n"), DepositPanelTest.LAWYER);
		Path busta = start.envelope(DepositPanelTest.SENDER, "Busta di prova", "0000000001", "");
		dir = busta.toString() + File.separator;
		AppSettings.setPropertyInFile(dir + "DatiAtto.ini", "busta-atto-principale",
				CadesPadesSignerTest.pdf(Files.createDirectories(tmp.resolve("documenti")), "atto.pdf"));
		ParentDialog dialog = ProgramStart.creaBusta(start.toDepositPanel(busta));
		File exported = tmp.resolve("da_firmare.zip").toFile();
		// "Esportare tutti i file da firmare ...?" -> Si', the zip to write, the conformity check
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(0), exported)) {
			SwingDriver.click(dialog.getContentPane(), "btBustaBloccataExport");
			ProgramStart.confirmConformity();
			for (int i = 0; i < 50 && answerer.questions.size() < 2; i++)
				SwingDriver.sleep(100);
			assertTrue(answerer.questions.get(1).contains("completata con successo"), answerer.questions.toString());
		}
		assertTrue(exported.isFile());
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(exported)) {
			assertNotNull(zip.getEntry("atto.pdf"));
		}
		assertEquals("S", AppSettings.loadProperties(dir + "DatiAtto.ini").getProperty("busta-bloccata"));
		String list = new String(Files.readAllBytes(new File(dir + "BustaBloccata.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(list.contains("atto.pdf.p7m") && list.contains("DatiAtto.xml.p7m"), list);

		// the files signed elsewhere come back in a zip
		String elsewhere = tmp.resolve("firmati").toString() + File.separator;
		new File(elsewhere).mkdirs();
		sign(dir + "atto.pdf", elsewhere);
		sign(dir + "DatiAtto.xml", elsewhere);
		File signedZip = tmp.resolve("firmati.zip").toFile();
		try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(signedZip))) {
			for (String name : new String[] { "atto.pdf.p7m", "DatiAtto.xml.p7m" }) {
				zip.putNextEntry(new java.util.zip.ZipEntry(name));
				zip.write(Files.readAllBytes(new File(elsewhere + name).toPath()));
				zip.closeEntry();
			}
		}
		try (DialogAnswerer answerer = new DialogAnswerer(signedZip)) {
			SwingDriver.click(dialog.getContentPane(), "btBustaBloccataImport");
			for (int i = 0; i < 50 && answerer.questions.isEmpty(); i++)
				SwingDriver.sleep(100);
			assertTrue(answerer.questions.toString().contains("completata con successo"), answerer.questions.toString());
		}
		assertNull(AppSettings.loadProperties(dir + "DatiAtto.ini").getProperty("busta-bloccata"));
		assertFalse(new File(dir + "BustaBloccata.txt").exists());
		assertTrue(new File(dir + "atto.pdf.p7m").isFile());
	}

	// ---- aids ----

	private ParentDialog openDialog() throws Exception {
		ParentDialog[] holder = new ParentDialog[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new ParentDialog(800, 600, "atto.pdf"));
		return holder[0];
	}

	private static void dispose(ParentDialog dialog) throws Exception {
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	private ActData attachment(String name, String text) throws Exception {
		File f = new File(dir + name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		ActData act = new ActData();
		act.fileName = f.getAbsolutePath();
		act.filePath = "";
		return act;
	}

	/** CAdES signature by the sender, written where the program looks for it (file.p7m) */
	private void sign(String path) throws Exception {
		sign(path, dir);
	}

	private void sign(String path, String outDir) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(senderKeys.getPrivate()), senderCert));
		gen.addCertificates(new JcaCertStore(Collections.singletonList(senderCert)));
		byte[] signed = gen.generate(new CMSProcessableByteArray(Files.readAllBytes(new File(path).toPath())), true)
				.getEncoded();
		try (FileOutputStream out = new FileOutputStream(CadesPadesSigner.signedOutputPath(outDir, path))) {
			out.write(signed);
		}
	}

	/** opened with the test office's key (stubs/data/office-0000000001.p12, password test) */
	private static byte[] decrypt(byte[] enc) throws Exception {
		java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
		try (java.io.InputStream in = Files.newInputStream(Path.of("stubs/data/office-0000000001.p12"))) {
			ks.load(in, "test".toCharArray());
		}
		PrivateKey key = (PrivateKey) ks.getKey(ks.aliases().nextElement(), "test".toCharArray());
		RecipientInformation recipient = new CMSEnvelopedData(enc).getRecipientInfos().getRecipients().iterator().next();
		return recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider("BC"));
	}

	private static void assertPart(MimeMultipart parts, int index, String file, String contentId) throws Exception {
		MimeBodyPart part = (MimeBodyPart) parts.getBodyPart(index);
		assertEquals(new File(file).getName(), part.getFileName());
		assertEquals(contentId, part.getContentID());
		assertArrayEquals(Files.readAllBytes(new File(file).toPath()), part.getInputStream().readAllBytes());
	}

	private static KeyPair keys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	private static X509Certificate cert(String dn, KeyPair keys) throws Exception {
		long now = System.currentTimeMillis();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(dn), BigInteger.valueOf(now),
				new Date(now - 86400000L), new Date(now + 365L * 86400000L), new X500Name(dn), keys.getPublic());
		return new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

}
