package app.oauth;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import appmain.AppSettings;

final class TrustAllManager implements X509TrustManager {

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	/***
	 * Checks the validity of the client certificates.
	 * 
	 * @param x509 x509.
	 * @param string string.
	 * @throws CertificateExpiredException cert exp ex.
	 * @throws CertificateNotYetValidException no valid ex.
	 */
	@Override
	public final void checkClientTrusted(X509Certificate[] x509, String string)
			throws CertificateExpiredException, CertificateNotYetValidException {
		AppSettings.checkCertificatesValidity(x509);
	}

	/***
	 * Checks the validity of the server certificates.
	 * 
	 * @param x509 x509.
	 * @param string string.
	 * @throws CertificateExpiredException cert exp ex.
	 * @throws CertificateNotYetValidException no valid ex.
	 */
	@Override
	public final void checkServerTrusted(X509Certificate[] x509, String string)
			throws CertificateExpiredException, CertificateNotYetValidException {
		AppSettings.checkCertificatesValidity(x509);
	}
}
