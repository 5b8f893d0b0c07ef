package appmain;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Base64;
import java.util.Iterator;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

/**
 * Ciclo di vita degli archivi delle chiavi (dispositivo PKCS#11, archivio di Windows, file PKCS#12),
 * certificato client per le connessioni TLS e invio dei messaggi SOAP.
 */
public class KeystoreManager extends Hashing {
    // provider del dispositivo PKCS#11 caricato e libreria corrispondente
    static Provider pkcs11Provider = null;
    private static String pkcs11Library = null;
    // archivio aperto per la firma
    static KeyStore keyStore = null;

    // archivio e password per l'autenticazione TLS del client
    private static KeyStore sslKeyStore = null;
    private static char[] sslPassword = null;
    // connessioni TLS con il certificato client scelto (null finche' non e' stato scelto un certificato)
    public static SSLSocketFactory hasError = null;

    /**
     * Carica il dispositivo PKCS#11 (pkcs11 = true) tramite la libreria indicata; con pkcs11 = false non c'e' nulla da caricare
     * (l'archivio di Windows o il file PKCS#12 vengono aperti alla firma).
     */
    public static boolean load(String pkcs11Lib, boolean pkcs11, String path, String password, Object unused1, Object unused2, int slot) {
        if (!pkcs11)
            return true;
        if (pkcs11Lib == null || pkcs11Lib.length() <= 0)
            return false;
        if (pkcs11Provider != null && pkcs11Lib.equals(pkcs11Library))
            return true;
        release();
        try {
            String cfg = "--name=slpct\nlibrary=" + pkcs11Lib + "\n" + (slot >= 0 ? "slotListIndex=" + slot + "\n" : "");
            Provider p = Security.getProvider("SunPKCS11").configure(cfg);
            Security.addProvider(p);
            pkcs11Provider = p;
            pkcs11Library = pkcs11Lib;
            return true;
        }
        catch (Throwable t) {
            AppSettings.logger.log(Level.WARNING, "Libreria PKCS#11 {0} non caricata: {1}", new Object[] {pkcs11Lib, t.toString()});
            return false;
        }
    }

    /** Chiude la sessione con il dispositivo PKCS#11 e lo scarica. */
    public static void release() {
        keyStore = null;
        if (pkcs11Provider != null) {
            try {
                if (pkcs11Provider instanceof AuthProvider)
                    ((AuthProvider) pkcs11Provider).logout();
            }
            catch (Throwable ignored) {
            }
            Security.removeProvider(pkcs11Provider.getName());
            pkcs11Provider = null;
            pkcs11Library = null;
        }
    }

    /** Dimentica il certificato client TLS. */
    public static void reset() {
        sslKeyStore = null;
        sslPassword = null;
        hasError = null;
    }

    /** Chiusura del programma. */
    public static void close() {
        release();
        reset();
    }

    /**
     * Carica l'archivio PKCS#12 (dalle risorse o da file) del certificato client per TLS.
     */
    public static boolean loadKeyStore(boolean forSsl, boolean pkcs11, String path, String password, Object unused1, Object unused2, int slot) {
        try {
            InputStream in = AppSettings.openResourceStream(path);
            if (in == null)
                in = new FileInputStream(path);
            try {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(in, password != null ? password.toCharArray() : null);
                sslKeyStore = ks;
                sslPassword = password != null ? password.toCharArray() : new char[0];
                return true;
            }
            finally {
                in.close();
            }
        }
        catch (Throwable t) {
            AppSettings.logger.log(Level.WARNING, "Keystore {0} non caricato: {1}", new Object[] {path, t.toString()});
            return false;
        }
    }

    /**
     * Sceglie il certificato client TLS con l'alias indicato.
     */
    public static boolean selectCertificate(boolean forSsl, String alias, Object unused, boolean ask) {
        try {
            if (sslKeyStore == null || !sslKeyStore.isKeyEntry(alias))
                return false;
            KeyStore only = KeyStore.getInstance("PKCS12");
            only.load(null, null);
            only.setKeyEntry(alias, sslKeyStore.getKey(alias, sslPassword), sslPassword, sslKeyStore.getCertificateChain(alias));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(only, sslPassword);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            hasError = ctx.getSocketFactory();
            return true;
        }
        catch (Throwable t) {
            AppSettings.logger.log(Level.WARNING, "Certificato client {0} non selezionato: {1}", new Object[] {alias, t.toString()});
            return false;
        }
    }

    /**
     * Invia il messaggio SOAP all'indirizzo indicato (POST) e restituisce la risposta.
     */
    public static SOAPMessage sendMessage(SOAPMessage message, String url) throws Exception {
        if (message.saveRequired())
            message.saveChanges();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection && hasError != null)
            ((HttpsURLConnection) conn).setSSLSocketFactory(hasError);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        for (Iterator it = message.getMimeHeaders().getAllHeaders(); it.hasNext();) {
            MimeHeader h = (MimeHeader) it.next();
            conn.setRequestProperty(h.getName(), h.getValue());
        }
        if (conn.getRequestProperty("SOAPAction") == null)
            conn.setRequestProperty("SOAPAction", "\"\"");
        try (OutputStream out = conn.getOutputStream()) {
            message.writeTo(out);
        }
        int status = conn.getResponseCode();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        byte[] body = in != null ? readStream(in) : new byte[0];
        if (in != null)
            in.close();
        String type = conn.getContentType();
        if (body.length == 0 || type == null || !(type.contains("xml") || type.contains("multipart")))
            throw new Exception("Risposta HTTP " + status + " " + conn.getResponseMessage() + " da " + url);
        MimeHeaders headers = new MimeHeaders();
        headers.addHeader("Content-Type", type);
        SOAPMessage reply = MessageFactory.newInstance().createMessage(headers, new ByteArrayInputStream(body));
        if (reply.getSOAPBody() != null && reply.getSOAPBody().hasFault())
            throw new Exception("SOAP fault: " + reply.getSOAPBody().getFault().getFaultString());
        return reply;
    }

    public static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.getMimeDecoder().decode(text.trim());
    }
}
