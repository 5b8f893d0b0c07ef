package appmain;

import java.awt.Dialog;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.JOptionPane;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Base dei firmatari: scelta delle credenziali (file PKCS#12, dispositivo PKCS#11 o archivio certificati di Windows),
 * dati del certificato e funzioni sui file.
 */
public class SignerBase {
    // provider JCA usato per le firme
    protected String provider = null;

    // ultime credenziali scelte (riusate dalle firme successive)
    public static SigningCredentials lastCredentials = new SigningCredentials();

    /**
     * Apre l'archivio delle chiavi, chiede PIN o password e fa scegliere il certificato di firma.
     *
     * @param useP12 archivio in un file .pfx/.p12
     * @param usePkcs11 dispositivo tramite la libreria PKCS#11 impostata
     * @return le credenziali oppure null se l'utente annulla
     */
    public SigningCredentials selectCredentials(Dialog parent, boolean useP12, boolean usePkcs11, boolean forSigning) throws SigningException {
        KeyStore ks;
        char[] password;
        try {
            if (useP12) {
                CertificateDialog dlg = new CertificateDialog(parent, forSigning);
                String path;
                try {
                    if (!dlg.showCentered())
                        return null;
                    path = dlg.getFilePath();
                    password = dlg.getPasswordText().toCharArray();
                }
                finally {
                    dlg.dispose();
                }
                ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(path)) {
                    ks.load(in, password);
                }
                catch (IOException ex) {
                    throw new SigningException("Password errata o file keystore non valido: " + path, ex);
                }
            }
            else if (usePkcs11) {
                if (!KeystoreManager.load(AppSettings.getKeystoreLibrary(), true, null, null, null, null, -1))
                    throw new SigningException("Impossibile caricare la libreria PKCS#11 \"" + AppSettings.getKeystoreLibrary() + "\"");
                PinDialog dlg = new PinDialog(parent, "Digitare codice PIN");
                try {
                    if (!dlg.showCentered())
                        return null;
                    password = dlg.pinField.getPasswordText().trim().toCharArray();
                }
                finally {
                    dlg.dispose();
                }
                ks = KeyStore.getInstance("PKCS11", KeystoreManager.pkcs11Provider);
                try {
                    ks.load(null, password);
                }
                catch (IOException ex) {
                    throw new SigningException("PIN errato o dispositivo di firma non accessibile", ex);
                }
            }
            else {
                password = null;
                ks = KeyStore.getInstance("Windows-MY");
                ks.load(null, null);
            }
            KeystoreManager.keyStore = ks;

            // certificati con chiave privata, validi
            ArrayList aliases = new ArrayList();
            ArrayList labels = new ArrayList();
            int expired = 0;
            for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
                String alias = (String) e.nextElement();
                if (!ks.isKeyEntry(alias) || !(ks.getCertificate(alias) instanceof X509Certificate))
                    continue;
                X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                boolean[] usage = cert.getKeyUsage();
                if (forSigning && usage != null && !usage[0] && !usage[1])
                    continue;
                if (isExpired(cert, null)) {
                    expired++;
                    continue;
                }
                aliases.add(alias);
                labels.add(describeSigner(cert));
            }
            if (aliases.isEmpty()) {
                if (expired > 0)
                    throw new SigningException("Il certificato di firma risulta scaduto: impossibile firmare");
                throw new SigningException("Nessun certificato di firma disponibile");
            }
            int sel = 0;
            if (aliases.size() > 1) {
                Object choice = JOptionPane.showInputDialog(parent, "Selezionare il certificato di firma:", "Certificato di firma",
                        JOptionPane.QUESTION_MESSAGE, null, labels.toArray(), labels.get(0));
                if (choice == null)
                    return null;
                sel = labels.indexOf(choice);
            }
            String alias = (String) aliases.get(sel);
            SigningCredentials cred = new SigningCredentials();
            cred.privateKey = (PrivateKey) ks.getKey(alias, password);
            cred.certificate = ks.getCertificate(alias);
            cred.certificateChain = ks.getCertificateChain(alias);
            if (cred.certificateChain == null || cred.certificateChain.length == 0)
                cred.certificateChain = new Certificate[] {cred.certificate};
            cred.signerCode = getTaxCode((X509Certificate) cred.certificate, false);
            lastCredentials = cred;
            return cred;
        }
        catch (SigningException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new SigningException(ex.toString(), ex);
        }
    }

    /**
     * Restituisce le credenziali gia' scelte, senza chiederle di nuovo (se mancano le chiede).
     */
    public SigningCredentials reuseCredentials(Dialog parent, boolean useP12, boolean usePkcs11, boolean forSigning, Object unused,
            PrivateKey privateKey, Certificate certificate, Certificate[] chain, String reason, String signerCode) throws SigningException {
        if (privateKey == null || certificate == null)
            return selectCredentials(parent, useP12, usePkcs11, forSigning);
        SigningCredentials cred = new SigningCredentials();
        cred.privateKey = privateKey;
        cred.certificate = certificate;
        cred.certificateChain = chain != null ? chain : new Certificate[] {certificate};
        cred.reason = reason;
        cred.signerCode = signerCode;
        return cred;
    }

    /**
     * Chiude l'archivio delle chiavi; con release anche il dispositivo (le credenziali non sono piu' riusabili).
     */
    public void closeKeystore(boolean release) {
        KeystoreManager.keyStore = null;
        if (release) {
            KeystoreManager.release();
            lastCredentials = new SigningCredentials();
        }
    }

    public static X509Certificate parseCertificate(byte[] der) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        }
        catch (Exception ex) {
            AppSettings.logger.log(Level.WARNING, "Certificato non leggibile: {0}", ex.toString());
            return null;
        }
    }

    /**
     * @param at data di riferimento (null = adesso)
     */
    public static boolean isExpired(X509Certificate cert, Date at) {
        try {
            cert.checkValidity(at != null ? at : new Date());
            return false;
        }
        catch (Exception ex) {
            return true;
        }
    }

    // codice fiscale del titolare: attributo serialNumber "TINIT-..." oppure parte del CN
    public static String getTaxCode(X509Certificate cert, boolean withPrefix) {
        try {
            X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
            for (RDN rdn : subject.getRDNs(BCStyle.SERIALNUMBER)) {
                String v = IETFUtils.valueToString(rdn.getFirst().getValue()).trim();
                int sep = v.indexOf('-') == 5 ? 5 : v.indexOf(':');
                if (sep > 0 && !withPrefix)
                    v = v.substring(sep + 1);
                if (isTaxCodeToken(v) || withPrefix)
                    return v;
            }
            for (RDN rdn : subject.getRDNs(BCStyle.CN)) {
                for (String token : IETFUtils.valueToString(rdn.getFirst().getValue()).split("[/ ]")) {
                    if (isTaxCodeToken(token))
                        return token.toUpperCase();
                }
            }
        }
        catch (Exception ignored) {
        }
        return "";
    }

    public static String getCommonName(String dn) throws InvalidNameException {
        LdapName ln = new LdapName(dn);
        for (Rdn rdn : ln.getRdns()) {
            if (rdn.getType().equalsIgnoreCase("CN"))
                return rdn.getValue().toString();
        }
        return "";
    }

    // descrizione del firmatario: nome e codice fiscale
    public static String describeSigner(X509Certificate cert) throws InvalidNameException {
        String cn = getCommonName(cert.getSubjectX500Principal().getName());
        String taxCode = getTaxCode(cert, false);
        if (taxCode.length() <= 0)
            return cn;
        if (cn.length() <= 0 || cn.contains(taxCode))
            return cn.length() > 0 ? cn : taxCode;
        return cn + " (" + taxCode + ")";
    }

    // codice fiscale di persona fisica (16 caratteri) o numero (11 cifre)
    public static boolean isTaxCodeToken(String s) {
        if (s == null)
            return false;
        s = s.trim().toUpperCase();
        return s.matches("[A-Z]{6}[0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{3}[A-Z]") || s.matches("[0-9]{11}");
    }

    public static byte[] readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return readStream(in);
        }
    }

    public static void writeFile(byte[] data, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        return readStream(in);
    }

    public static void writeBytes(byte[] data, String path) throws IOException {
        writeFile(data, path);
    }

    /**
     * Legge i byte di un file codificato come Avvocati.dat: la decodifica e' XmlUtils.decodeToString.
     */
    public static byte[] readEncodedBytes(String path) throws IOException {
        return readFile(path);
    }

    // impronta SHA-256 del file in esadecimale
    public static String hashHex(String path) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(readFile(path));
            StringBuilder sb = new StringBuilder();
            for (byte x : digest)
                sb.append(String.format("%02X", x & 0xFF));
            return sb.toString();
        }
        catch (Exception ex) {
            AppSettings.logger.log(Level.WARNING, "hashHex: {0}", ex.toString());
            return "";
        }
    }

}
