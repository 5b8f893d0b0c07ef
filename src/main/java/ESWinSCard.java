/*
 * Exposes the single certificate-fetch method of SmartCardCertificateReader as a native call.
 */
import appmain.SmartCardCertificateReader;

public class ESWinSCard implements SmartCardCertificateReader {

	public ESWinSCard() { }

	@Override
	public native byte[] GetSmartCardCertificate(boolean forSigning,String[] apath);
}
