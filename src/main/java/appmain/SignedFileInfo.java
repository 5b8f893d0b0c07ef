package appmain;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Dati di una firma presente in un file PDF.
 */
public final class SignedFileInfo {
    public X509Certificate certificate = null;
    public String digestAlgOid = null;
    public String encryptionAlgOid = null;
    public String signatureAlgName = null;
    public Date signingTime = null;
    public boolean verified = false;
}
