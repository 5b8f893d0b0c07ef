package app.oauth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import lombok.SneakyThrows;

/**
 * Configurazione OAuth (ARPA) e pdaRT: indirizzi, parametri PKCE e token ottenuti.
 * Gli indirizzi sono letti da slpct.ini (arpa-url-*, pdaRT-url-*).
 */
public final class OAuthConfig {
	public static boolean debug = false;
	public static boolean testEnabled = false;

	public static String authUrl = "";
	public static String tokenUrl = "";
	public static String userinfoUrl = "";
	public static String uploadUrl = "";
	public static String insertUrl = "";

	public static String clientId = null;
	public static String clientSecret = null;
	public static String redirectUri = null;
	public static String scope = null;
	public static String state = null;
	public static String codeChallenge = null;
	public static String codeChallengeMethod = null;
	public static String codeVerifier = null;
	public static String grantType = null;

	private String accessToken = null;
	private String refreshToken = null;

	/**
	 * Imposta client, indirizzo di ritorno, state e valori PKCE (S256) della sessione.
	 */
	@SneakyThrows
	public static void load() {
		SecureRandom rnd = new SecureRandom();
		byte[] b = new byte[32];
		Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
		clientId = "slpct";
		redirectUri = "http://127.0.0.1:8777/";
		scope = "openid";
		grantType = "authorization_code";
		rnd.nextBytes(b);
		state = enc.encodeToString(b);
		rnd.nextBytes(b);
		codeVerifier = enc.encodeToString(b);
		codeChallenge = enc.encodeToString(MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII)));
		codeChallengeMethod = "S256";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public synchronized void saveTokens(String access, String refresh) {
		accessToken = access;
		if (refresh != null)
			refreshToken = refresh;
	}
}
