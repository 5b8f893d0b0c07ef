package appmain;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {
	private static final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	// host names are checked by the platform's default verifier
	public final boolean verify(String hostname, SSLSession session){
		return platformVerifier.verify(hostname, session);
	}
	
}
