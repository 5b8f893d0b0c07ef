package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import javax.swing.JTree;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Signing the files (CAdES .p7m, PAdES _signed.pdf with and without the stamp) with the credentials chosen
 * from a PKCS#12 file; each signature checked with Bouncy Castle; a wrong password and an expired certificate refused.
 */
class CadesPadesSignerTest {
	static final String TAX_CODE = "RSSMRA80A01H501U";

	@TempDir
	Path tmp;
	String out;

	@BeforeEach
	void setUp() throws Exception {
		AppSettings.interactiveMode = false;
		AppSettings.userDataDir = tmp.toString();
		out = tmp.resolve("busta").toString() + File.separator;
		new File(out).mkdirs();
	}

	@AfterEach
	void tearDown() {
		SignerBase.lastCredentials = new SigningCredentials();
	}

	static String pdf(Path dir, String name) throws Exception {
		File f = dir.resolve(name).toFile();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 12);
				cs.newLineAtOffset(72, 700);
				cs.showText("Atto di prova");
				cs.endText();
			}
			doc.save(f);
		}
		return f.getAbsolutePath();
	}

	/** the CMS signatures of a .p7m, each verified against its certificate */
	static List<X509Certificate> verifyP7m(String path) throws Exception {
		CMSSignedData cms = new CMSSignedData(Files.readAllBytes(new File(path).toPath()));
		List<X509Certificate> signers = new ArrayList<>();
		for (SignerInformation si : cms.getSignerInfos().getSigners()) {
			Collection<X509CertificateHolder> c = cms.getCertificates().getMatches(si.getSID());
			X509Certificate cert = new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(c.iterator().next());
			assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)), "CAdES signature of " + cert.getSubjectX500Principal());
			assertEquals("2.16.840.1.101.3.4.2.1", si.getDigestAlgOID());
			assertNotNull(si.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2));
			signers.add(cert);
		}
		return signers;
	}

	/** the signatures of a PDF, each checked over its byte range */
	static List<PDSignature> verifyPdf(String path) throws Exception {
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		try (PDDocument doc = PDDocument.load(bytes)) {
			List<PDSignature> sigs = doc.getSignatureDictionaries();
			for (PDSignature sig : sigs) {
				CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(bytes)), sig.getContents(bytes));
				SignerInformation si = cms.getSignerInfos().getSigners().iterator().next();
				X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(si.getSID()).iterator().next();
				assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(holder)), "PAdES signature");
				assertNull(si.getSignedAttributes().get(CMSAttributes.signingTime), "PAdES carries no signingTime attribute");
				assertEquals(PDSignature.SUBFILTER_ETSI_CADES_DETACHED.getName(), sig.getSubFilter());
			}
			return sigs;
		}
	}

	/** the rectangles of the visible signatures, in signing order */
	static List<PDRectangle> stamps(String path) throws Exception {
		List<PDRectangle> rects = new ArrayList<>();
		try (PDDocument doc = PDDocument.load(new File(path))) {
			for (PDField f : doc.getDocumentCatalog().getAcroForm().getFields())
				if (f instanceof PDSignatureField && f.getWidgets().get(0).getRectangle() != null
						&& f.getWidgets().get(0).getRectangle().getWidth() > 0)
					rects.add(f.getWidgets().get(0).getRectangle());
		}
		return rects;
	}

	boolean sign(String[] files, String[] signed, boolean pades, boolean stamp, ArrayList signers) throws Exception {
		return new CadesPadesSigner().signFiles(null, files, signed, out, true, false, false, pades, stamp, false, signers, true);
	}

	/** the key file and its password entered in the certificate window the program opens */
	static void enterP12(String path, String password) {
		CertificateDialog cd = SwingDriver.waitWindow(CertificateDialog.class);
		SwingDriver.onEdt(() -> {
			cd.fileField.setText(path);
			cd.passwordField.setText(password);
			new ConfirmAction(cd).actionPerformed(null);
		});
		SwingDriver.waitClosed(cd);
	}

	/** "Firma" on the selected attachment, then "Firma tutto": the signing window opened from the deposit panel */
	@Test
	void signingWindowSignsTheSelectedFileThenEverything() throws Exception {
		ProgramStart start = new ProgramStart(ProgramStart.iniText("keystore-p12=S\nFirmaPades=S\nFirmaRemotaNoWarning=S\n"), DepositPanelTest.LAWYER);
		try {
			Path busta = start.envelope(TAX_CODE, "Memoria Bianchi", "0000000001", "atto.pdf", "allegato.txt");
			String p12 = start.docs.resolve("firma.p12").toString();
			SigningKeys k = SigningKeys.valid("ROSSI MARIO", TAX_CODE);
			k.writePkcs12(p12, "segreta");
			ParentDialog dlg = ProgramStart.creaBusta(start.toDepositPanel(busta));
			out = busta.toString() + File.separator;

			// "Firma" on the selected attachment: the key file chosen in the certificate window
			ExternalSignTest.select(dlg, DocumentNodeKind.ATTACHMENT);
			SwingDriver.click(dlg.getContentPane(), "btFirmaSingola");
			enterP12(p12, "segreta");
			assertTrue(SwingDriver.answer(javax.swing.JOptionPane.OK_OPTION).contains("firmato con successo"));
			assertEquals(k.cert, verifyP7m(out + "allegato.txt.p7m").get(0));

			// "Firma tutto" -> "tutto": main act (PAdES with the stamp) and DatiAtto.xml with the same key
			assertEquals("File firmati con successo", ProgramStart.signAll(dlg, p12, "segreta"));
			String data = out + "DatiAtto.xml.p7m";
			assertEquals(k.cert, verifyP7m(data).get(0));
			assertArrayEquals(Files.readAllBytes(busta.resolve("DatiAtto.xml")), CadesPadesSigner.extractSignedContent(data));
			assertEquals(1, verifyP7m(out + "allegato.txt.p7m").size(), "the same signer is not added again");
			String signed = out + "atto_signed.pdf";
			assertEquals(1, verifyPdf(signed).size());
			assertEquals(1, stamps(signed).size(), "visible stamp");
			PDRectangle r = stamps(signed).get(0);
			assertEquals(30, r.getLowerLeftX(), 0.1);
			assertEquals(780, r.getLowerLeftY(), 0.1);
			assertEquals(115, r.getUpperRightX(), 0.1);
			assertTrue(new CadesPadesSigner().containsSignerCode(signed, TAX_CODE));
			assertTrue(new CadesPadesSigner().containsSignerCode(data, TAX_CODE));
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
			AppSettings.schemaSetsDir = null;
		}
	}

	/** "Firma" on a copy with automatic conformity regenerates the attestation; the attestation's earlier signature goes */
	@Test
	void regeneratedAttestationKeepsNoStaleSignature() throws Exception {
		String p12 = tmp.resolve("firma.p12").toString();
		SigningKeys.valid("ROSSI MARIO", TAX_CODE).writePkcs12(p12, "segreta");
		AppSettings.setPropertyInFile(AppSettings.getSlpctIniPath(), "keystore-p12", "S");
		AppSettings.padesSignature = false;
		AppSettings.padesGraphicSignature = true;
		AppSettings.useRemoteSignature = false;
		AppSettings.remoteSignNoWarning = true;
		AppSettings.currentEnvelopeDir = out;
		AppSettings.destinationOfficeName = "Tribunale Ordinario di Prova";
		AppSettings.envelopeSizeText = TAX_CODE;
		Lawyer sender = new Lawyer();
		sender.sender = true;
		sender.taxCode = TAX_CODE;
		sender.surname = "Rossi";
		sender.firstName = "Mario";
		AppSettings.professionalsList = new java.util.Vector(List.of(sender));
		AppSettings.mainActPath = pdf(tmp.resolve("busta"), "atto.pdf");
		Files.writeString(Path.of(out + "DatiAtto.xml"), "<DatiAtto/>");
		ActData copy = new ActData();
		copy.type = ActType.taSemplice;
		copy.confirmation = ConfirmationType.aConfAutoCopiaInf;
		copy.description = "Copia del contratto";
		copy.fileName = pdf(tmp.resolve("busta"), "copia.pdf");
		AppSettings.attachments = new java.util.Vector(List.of(copy));
		SwingDriver.later(() -> new ParentDialog(800, 600, "atto.pdf").setVisible(true));
		ParentDialog dlg = SwingDriver.waitWindow(ParentDialog.class);
		String attestation = out + "AttestazioneConformita.pdf";
		for (String file : new String[] { "copia.pdf", "AttestazioneConformita.pdf", "copia.pdf" }) {
			SwingDriver.onEdt(() -> { // "Firma" on the copy (the attestation is generated), on the attestation, on the copy again
				JTree tree = MainWindowTest.findType(dlg.getContentPane(), JTree.class);
				for (int r = 0; r < tree.getRowCount(); r++)
					if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).contains(file))
						tree.setSelectionRow(r);
			});
			boolean again = Files.exists(Path.of(attestation + ".p7m"));
			SwingDriver.click(dlg.getContentPane(), "btFirmaSingola");
			if (again)
				assertTrue(SwingDriver.answer(javax.swing.JOptionPane.YES_OPTION).contains("gi\u00e0 firmata"));
			enterP12(p12, "segreta");
			assertTrue(SwingDriver.dismissMessage().contains("firmato con successo"));
		}
		SwingDriver.onEdt(dlg::dispose);
		assertTrue(SectionDialogsTest.text(attestation).contains("Copia del contratto"));
		assertFalse(Files.exists(Path.of(attestation + ".p7m")), "the signature of the earlier attestation does not go in the envelope");
	}

	@Test
	void furtherSignersAddParallelSignatures() throws Exception {
		String txt = tmp.resolve("allegato.txt").toString();
		Files.writeString(Path.of(txt), "allegato");
		String pdf = pdf(tmp, "atto.pdf");
		ArrayList signers = new ArrayList();
		String[] signed = new String[2];

		SignerBase.lastCredentials = SigningKeys.valid("ROSSI MARIO", TAX_CODE).credentials();
		assertTrue(sign(new String[] {txt, pdf}, signed, true, false, signers));
		assertEquals(0, stamps(signed[1]).size(), "PAdES without the stamp");
		SignerBase.lastCredentials = SigningKeys.valid("BIANCHI LUCA", "BNCLCU75B02F205Z").credentials();
		assertTrue(sign(new String[] {txt, pdf}, new String[2], true, true, signers));
		SignerBase.lastCredentials = SigningKeys.valid("VERDI ANNA", "VRDNNA70C41L219K").credentials();
		assertTrue(sign(new String[] {txt, pdf}, new String[2], true, true, signers));

		assertEquals(3, verifyP7m(signed[0]).size());
		assertEquals(3, verifyPdf(signed[1]).size(), "incremental saves keep the earlier signatures valid");
		List<PDRectangle> rects = stamps(signed[1]);
		assertEquals(30, rects.get(0).getLowerLeftX(), 0.1);
		assertEquals(135, rects.get(1).getLowerLeftX(), 0.1, "each further signer's stamp moves right");
		boolean[] valid = new boolean[1];
		assertEquals(3, CadesPadesSigner.verifyFile(signed[1], valid, null, null, false).size());
		assertTrue(valid[0]);

		// the same signer again: nothing is added
		assertTrue(sign(new String[] {txt, pdf}, new String[2], true, true, signers));
		assertEquals(3, verifyP7m(signed[0]).size());
		assertEquals(3, verifyPdf(signed[1]).size());
	}

	/** chooses the PKCS#12 file in the program's dialog and confirms */
	SigningCredentials chooseP12(String path, String password) throws Exception {
		CompletableFuture<Void> user = CompletableFuture.runAsync(() -> {
			CertificateDialog dlg = SwingDriver.waitWindow(CertificateDialog.class);
			SwingDriver.onEdt(() -> {
				dlg.fileField.setText(path);
				dlg.passwordField.setText(password);
				new ConfirmAction(dlg).actionPerformed(null);
			});
		});
		try {
			return new CadesPadesSigner().selectCredentials(null, true, false, true);
		}
		finally {
			user.get();
		}
	}

	@Test
	void pkcs12ChosenWrongPasswordAndExpiredRefused() throws Exception {
		String p12 = tmp.resolve("firma.p12").toString();
		SigningKeys k = SigningKeys.valid("ROSSI MARIO", TAX_CODE);
		k.writePkcs12(p12, "segreta");

		SigningException wrong = assertThrows(SigningException.class, () -> chooseP12(p12, "sbagliata"));
		assertTrue(wrong.getMessage().contains("Password errata"), wrong.getMessage());

		SigningCredentials c = chooseP12(p12, "segreta");
		assertEquals(TAX_CODE, c.signerCode);
		assertSame(c, SignerBase.lastCredentials);
		assertEquals(p12, AppSettings.loadProperties(AppSettings.getSlpctIniPath()).getProperty("last-PFX-file-name"));

		long now = System.currentTimeMillis();
		SigningKeys old = new SigningKeys("ROSSI MARIO", TAX_CODE, now - 86400000L * 800, now - 86400000L);
		String expired = tmp.resolve("scaduto.p12").toString();
		old.writePkcs12(expired, "segreta");
		SigningException ex = assertThrows(SigningException.class, () -> chooseP12(expired, "segreta"));
		assertTrue(ex.getMessage().contains("scaduto"), ex.getMessage());
	}
}
