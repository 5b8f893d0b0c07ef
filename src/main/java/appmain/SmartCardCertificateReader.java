package appmain;

/**
 * Lettura del certificato dalla smart card inserita.
 */
public interface SmartCardCertificateReader {
    /**
     * @param forSigning true per il certificato di firma
     * @param apath in uscita, apath[0] = percorso del modulo usato per la lettura
     * @return il certificato (DER) oppure null
     */
    byte[] GetSmartCardCertificate(boolean forSigning, String[] apath);
}
