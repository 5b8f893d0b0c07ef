package appmain;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test keys: an RSA key with a certificate whose subject carries SERIALNUMBER=TINIT-&lt;tax code&gt;, issued by a test CA.
 */
final class SigningKeys {
	final KeyPair keys;
	final X509Certificate cert;
	final X509Certificate ca;

	SigningKeys(String commonName, String taxCode, long validFrom, long validTo) throws Exception {
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair caKeys = kpg.generateKeyPair();
		X500Name caName = new X500Name("CN=CA di prova, O=Test, C=IT");
		ca = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(caName, BigInteger.ONE,
				new Date(validFrom), new Date(System.currentTimeMillis() + 86400000L * 800), caName, caKeys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
		keys = kpg.generateKeyPair();
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(System.nanoTime()), new Date(validFrom),
				new Date(validTo), new X500Name("CN=" + commonName + ", SERIALNUMBER=TINIT-" + taxCode + ", C=IT"), keys.getPublic());
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.nonRepudiation));
		cert = new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
	}

	static SigningKeys valid(String commonName, String taxCode) throws Exception {
		long now = System.currentTimeMillis();
		return new SigningKeys(commonName, taxCode, now - 86400000L, now + 86400000L * 365);
	}

	Certificate[] chain() {
		return new Certificate[] {cert, ca};
	}

	/** the credentials the program keeps after a choice (SignerBase.lastCredentials) */
	SigningCredentials credentials() {
		SigningCredentials c = new SigningCredentials();
		c.privateKey = keys.getPrivate();
		c.certificate = cert;
		c.certificateChain = chain();
		c.signerCode = SignerBase.getTaxCode(cert, false);
		return c;
	}

	void writePkcs12(String path, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("firma", keys.getPrivate(), password.toCharArray(), chain());
		try (FileOutputStream out = new FileOutputStream(path)) {
			ks.store(out, password.toCharArray());
		}
	}
}
