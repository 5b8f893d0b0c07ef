package appmain;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Credenziali di firma: chiave privata, certificato del firmatario e catena.
 */
public final class SigningCredentials {
    public PrivateKey privateKey = null;
    public Certificate certificate = null;
    public Certificate[] certificateChain = null;
    public String reason = null;
    // codice fiscale del firmatario
    public String signerCode = null;
}
