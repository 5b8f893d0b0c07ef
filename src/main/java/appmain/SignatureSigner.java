package appmain;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;

/**
 * signature signer.
 */
final class SignatureSigner implements SignatureInterface {
    /** The private key for this signature. */
    private PrivateKey privateKey;
    /** The certificate for this signature. */
    private Certificate certificate;
    /** The certificate chain of this signature. */
    private Certificate[] certificateChain;
    /** The signature reason. */
    private String reason;
    /** The signature location. */
    private String location;
    /** The signature contact. */
    private String contact;

    private CadesPadesSigner signer;

    /**
     * Create a signature interface.
     *
     * @param p_key
     *            the certificate private key.
     * @param p_cert
     *            the certificate.
     * @param p_certchain
     *            the certificate chain.
     * @param psz_reason
     *            the signature reason.
     * @param psz_location
     *            the signature location.
     * @param psz_contact
     *            the signature contact.
     */
    public SignatureSigner(CadesPadesSigner owner, PrivateKey p_key, Certificate p_cert, Certificate[] p_certchain, String psz_reason,
            String psz_location, String psz_contact) {
        this.signer = owner;
        this.privateKey = null;
        this.certificate = null;
        this.certificateChain = null;
        this.reason = null;
        this.location = null;
        this.contact = null;

        this.privateKey = p_key;
        this.certificate = p_cert;
        this.certificateChain = p_certchain;
        this.reason = psz_reason;
        this.location = psz_location;
        this.contact = psz_contact;
    }

    @Override
    public final byte[] sign(InputStream content) throws IOException {
        try {
            // read the content to sign from the specified stream
            final byte[] sourceData = SignerBase.readBytes(content);

            // Generate the PKCS#7/CMS signature.
            final byte[] pkcs7_signature = this.signer.createPkcs7Signature(
                    true, null, sourceData, this.privateKey, this.certificate, this.certificateChain,
                    this.reason, this.location,
                    this.contact);

            return pkcs7_signature;
        }
        catch (Exception e) {
            throw new IOException(e);
        }
    }
}
