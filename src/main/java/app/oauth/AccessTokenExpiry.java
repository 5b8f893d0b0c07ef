package app.oauth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import org.json.simple.parser.JSONParser;

/**
 * Lettore del token di accesso (JWT): scadenza e secondi rimasti.
 */
public final class AccessTokenExpiry {
	private final long expiresAt;

	/**
	 * @param token token di accesso JWT (header.payload.firma)
	 * @throws IllegalArgumentException se il token non contiene la scadenza
	 */
	public AccessTokenExpiry(String token) {
		try {
			String[] parts = token.split("\\.");
			String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
			Map claims = (Map) new JSONParser().parse(payload);
			expiresAt = ((Number) claims.get("exp")).longValue();
		} catch (Exception e) {
			throw new IllegalArgumentException("token di accesso non leggibile: " + e, e);
		}
	}

	/** @return secondi rimasti alla scadenza del token */
	public long getSecondsLeft() {
		return expiresAt - System.currentTimeMillis() / 1000;
	}

	/** @return data di scadenza del token */
	public Date getExpiryDate() {
		return new Date(expiresAt * 1000);
	}
}
