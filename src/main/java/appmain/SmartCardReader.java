package appmain;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Lettura del codice fiscale del titolare della smart card inserita.
 */
public final class SmartCardReader implements SmartCardCertificateReader {

    /**
     * @return il codice fiscale dal certificato di firma della carta
     * @throws Exception se la carta non e' leggibile
     */
    public static String readFiscalCode() throws Exception {
        SmartCardCertificateReader reader;
        if (AppSettings.isWindows && !AppSettings.usesPkcs11Keystore())
            reader = (SmartCardCertificateReader) Class.forName("ESWinSCard").getDeclaredConstructor().newInstance();
        else
            reader = new SmartCardReader();
        String[] apath = new String[1];
        byte[] der = reader.GetSmartCardCertificate(true, apath);
        if (der == null)
            throw new Exception("Nessun certificato di firma sulla smart card");
        X509Certificate cert = SignerBase.parseCertificate(der);
        if (cert == null)
            throw new Exception("Certificato della smart card non leggibile");
        return SignerBase.getTaxCode(cert, false);
    }

    /**
     * Legge dal dispositivo, tramite la libreria PKCS#11 impostata, il primo certificato (di firma se richiesto).
     */
    @Override
    public byte[] GetSmartCardCertificate(boolean forSigning, String[] apath) {
        try {
            String lib = AppSettings.getKeystoreLibrary();
            if (!KeystoreManager.load(lib, true, null, null, null, null, -1))
                return null;
            if (apath != null && apath.length > 0)
                apath[0] = lib;
            KeyStore ks = KeyStore.getInstance("PKCS11", KeystoreManager.pkcs11Provider);
            try {
                ks.load(null, null);
            }
            catch (java.io.IOException ex) {
                // il dispositivo mostra i certificati solo dopo l'accesso con il PIN
                PinDialog dlg = new PinDialog("Digitare codice PIN");
                try {
                    if (!dlg.showCentered())
                        return null;
                    ks.load(null, dlg.pinField.getPasswordText().trim().toCharArray());
                }
                finally {
                    dlg.dispose();
                }
            }
            byte[] first = null;
            for (Enumeration e = ks.aliases(); e.hasMoreElements();) {
                Certificate c = ks.getCertificate((String) e.nextElement());
                if (!(c instanceof X509Certificate))
                    continue;
                boolean[] usage = ((X509Certificate) c).getKeyUsage();
                if (!forSigning || usage == null || usage[1])
                    return c.getEncoded();
                if (first == null)
                    first = c.getEncoded();
            }
            return first;
        }
        catch (Exception ex) {
            AppSettings.logger.warning("Lettura smart card: " + ex);
            return null;
        }
    }
}
