package envelope;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import display.ProgressDialog;

// crea la busta Atto.enc: i file firmati e DatiAtto.xml in un messaggio MIME,
// cifrato (CMS enveloped data) con il certificato dell'ufficio destinatario
public final class EnvelopeBuilder {

	public EnvelopeBuilder() {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
			Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Crea la busta.
	 * @param signedMain atto principale firmato
	 * @param mainId identificativo dell'atto principale
	 * @param signedData DatiAtto.xml firmato
	 * @param dataId identificativo di DatiAtto.xml
	 * @param entries allegati (AttachmentEntry), anche null
	 * @param envelopeName nome della busta (oggetto del messaggio), anche vuoto
	 * @param certDir cartella dei certificati degli uffici
	 * @param officeCode codice dell'ufficio destinatario (certificato certDir/officeCode.cer)
	 * @param senderTaxCode codice fiscale del mittente
	 * @param outPath file della busta da creare
	 * @param bundledCerts certificati degli uffici forniti con il programma
	 * @param progress finestra di avanzamento, anche null
	 * @param newFormat busta con indice (DatiAtto.xml con il suo nome)
	 * @param errors errors[0] riceve la descrizione dell'errore
	 * @return true se la busta e' stata creata
	 */
	public boolean build(String signedMain, String mainId, String signedData, String dataId, ArrayList entries,
			String envelopeName, String certDir, String officeCode, String senderTaxCode, String outPath,
			boolean bundledCerts, ProgressDialog progress, boolean newFormat, String[] errors) throws Exception {

		errors[0] = null;
		File certFile = new File(certDir, officeCode + ".cer");
		if (!certFile.isFile()) {
			errors[0] = "Certificato dell'ufficio destinatario " + officeCode + " non trovato:\r\nimpossibile creare la busta";
			return false;
		}
		if (!checkFile(signedMain, "Atto principale firmato", errors) || !checkFile(signedData, "DatiAtto.xml firmato", errors))
			return false;
		if (entries != null)
			for (int i = 0; i < entries.size(); i++)
				if (!checkFile(((AttachmentEntry) entries.get(i)).fileName, "Allegato", errors))
					return false;

		X509Certificate cert;
		try (InputStream in = new FileInputStream(certFile)) {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}

		// messaggio MIME con atto principale, DatiAtto.xml e allegati
		setText(progress, "Creazione busta in corso: preparazione file ...");
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		if (envelopeName != null && envelopeName.length() > 0)
			message.setSubject(envelopeName, "UTF-8");
		MimeMultipart multipart = new MimeMultipart("mixed");
		multipart.addBodyPart(filePart(signedMain, mainId, null));
		multipart.addBodyPart(filePart(signedData, dataId, null));
		if (entries != null)
			for (int i = 0; i < entries.size(); i++) {
				AttachmentEntry entry = (AttachmentEntry) entries.get(i);
				multipart.addBodyPart(filePart(entry.fileName, entry.text, entry.typeCode));
			}
		message.setContent(multipart);
		message.saveChanges();
		ByteArrayOutputStream mime = new ByteArrayOutputStream();
		message.writeTo(mime);

		// cifratura per l'ufficio destinatario
		setText(progress, "Creazione busta in corso: cifratura ...");
		CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
		generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider(BouncyCastleProvider.PROVIDER_NAME));
		CMSEnvelopedData enveloped = generator.generate(new CMSProcessableByteArray(mime.toByteArray()),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider(BouncyCastleProvider.PROVIDER_NAME).build());

		File out = new File(outPath);
		try (OutputStream os = new FileOutputStream(out)) {
			os.write(enveloped.getEncoded());
		} catch (Exception ex) {
			out.delete();
			throw ex;
		}
		return true;
	}

	private static boolean checkFile(String path, String what, String[] errors) {
		if (path == null || path.length() <= 0 || !new File(path).isFile()) {
			errors[0] = what + " non trovato: " + path + "\r\nimpossibile creare la busta";
			return false;
		}
		return true;
	}

	private static MimeBodyPart filePart(String path, String id, String typeCode) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.attachFile(new File(path));
		if (id != null && id.length() > 0)
			part.setContentID("<" + id + ">");
		if (typeCode != null && typeCode.length() > 0)
			part.setDescription(typeCode);
		return part;
	}

	private static void setText(ProgressDialog progress, String text) {
		if (progress != null)
			progress.setText(text);
	}
}
