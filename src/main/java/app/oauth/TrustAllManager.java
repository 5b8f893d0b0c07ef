package app.oauth;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import appmain.AppSettings;

final class TrustAllManager implements X509TrustManager {

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	/***
	 * The platform's trust manager, which checks the chain up to a trusted authority.
	 * 
	 * @return the platform's X509 trust manager.
	 * @throws CertificateException if it can not be had.
	 */
	private static X509TrustManager platformTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers())
				if (tm instanceof X509TrustManager)
					return (X509TrustManager) tm;
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509 trust manager");
	}

	/***
	 * Checks the validity and the chain of the client certificates.
	 * 
	 * @param x509 x509.
	 * @param string string.
	 * @throws CertificateException expired, not yet valid or not trusted.
	 */
	@Override
	public final void checkClientTrusted(X509Certificate[] x509, String string)
			throws CertificateException {
		AppSettings.checkCertificatesValidity(x509);
		platformTrustManager().checkClientTrusted(x509, string);
	}

	/***
	 * Checks the validity and the chain of the server certificates.
	 * 
	 * @param x509 x509.
	 * @param string string.
	 * @throws CertificateException expired, not yet valid or not trusted.
	 */
	@Override
	public final void checkServerTrusted(X509Certificate[] x509, String string)
			throws CertificateException {
		AppSettings.checkCertificatesValidity(x509);
		platformTrustManager().checkServerTrusted(x509, string);
	}
}
