package appmain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;

/**
 * Ciclo di vita degli archivi delle chiavi (dispositivo PKCS#11, archivio di Windows, file PKCS#12),
 * certificato client per le connessioni TLS e invio dei messaggi SOAP.
 */
public class KeystoreManager extends SignerBase {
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

    /** timeout di connessione (millisecondi, ini ws-connect-timeout) */
    public static int connectTimeout = 30000;
    /** timeout di lettura (millisecondi, ini ws-read-timeout) */
    public static int readTimeout = 120000;
    /** traccia di richieste e risposte SOAP (ini ws-debug-soap-request) */
    public static boolean debugSoapRequest = false;
    /** connessione https configurata da PctService.configureSsl (null: quella della piattaforma) */
    static SSLContext sslContext = null;
    static HostnameVerifier hostnameVerifier = null;

    /**
     * Invia il messaggio SOAP all'indirizzo indicato (POST) e restituisce la risposta.
     * Errore di comunicazione, stato HTTP di errore o SOAP fault: PctException, il cui testo contiene lo stato HTTP.
     */
    public static SOAPMessage sendMessage(SOAPMessage msg, String url) throws PctException {
        HttpURLConnection conn = null;
        try {
            if (msg.saveRequired())
                msg.saveChanges();
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            msg.writeTo(request);
            if (debugSoapRequest)
                AppSettings.logger.log(Level.INFO, "richiesta SOAP a {0}:\r\n{1}",
                        new Object[] {url, request.toString(StandardCharsets.UTF_8)});
            conn = (HttpURLConnection) new URL(url).openConnection(AppSettings.proxy());
            if (conn instanceof HttpsURLConnection) {
                if (sslContext != null)
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
                else if (hasError != null) // certificato client scelto
                    ((HttpsURLConnection) conn).setSSLSocketFactory(hasError);
                if (hostnameVerifier != null)
                    ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
            }
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            for (Iterator it = msg.getMimeHeaders().getAllHeaders(); it.hasNext();) {
                MimeHeader h = (MimeHeader) it.next();
                conn.addRequestProperty(h.getName(), h.getValue());
            }
            if (msg.getMimeHeaders().getHeader("SOAPAction") == null)
                conn.setRequestProperty("SOAPAction", "\"\"");
            try (OutputStream os = conn.getOutputStream()) {
                request.writeTo(os);
            }
            int code = conn.getResponseCode();
            String status = code + " " + (conn.getResponseMessage() != null ? conn.getResponseMessage() : "");
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] reply = in != null ? in.readAllBytes() : new byte[0];
            if (debugSoapRequest)
                AppSettings.logger.log(Level.INFO, "risposta SOAP da {0} ({1}):\r\n{2}",
                        new Object[] {url, status, new String(reply, StandardCharsets.UTF_8)});
            String contentType = conn.getContentType();
            boolean xml = contentType != null && contentType.contains("xml") && reply.length > 0;
            if (code >= 400 && !(code == 500 && xml))
                throw new PctException("Errore dal server " + url + ": " + status);
            MimeHeaders headers = new MimeHeaders();
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet())
                if (e.getKey() != null)
                    for (String v : e.getValue())
                        headers.addHeader(e.getKey(), v);
            SOAPMessage rm = MessageFactory.newInstance().createMessage(headers, new ByteArrayInputStream(reply));
            SOAPBody body = rm.getSOAPBody();
            if (body != null && body.hasFault())
                throw new PctException("Errore dal servizio " + url + ": " + body.getFault().getFaultString());
            if (code >= 400)
                throw new PctException("Errore dal server " + url + ": " + status);
            return rm;
        }
        catch (PctException e) {
            throw e;
        }
        catch (IOException e) {
            throw new PctException("Impossibile comunicare con " + url + ":\r\n" + e, e);
        }
        catch (Exception e) {
            throw new PctException("Risposta non valida da " + url + ":\r\n" + e, e);
        }
        finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    public static String encodeBase64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.getMimeDecoder().decode(text.trim());
    }
}
