/*
 * Refreshes the stored access token in the background after login, once a quarter or less of the
 * token's lifetime remains. Each pass of the loop pauses and then lets refreshIfNeeded compare the
 * seconds left with the threshold. After a refresh, both the lifetime and the threshold are
 * recomputed from the new token. Exceptions inside the loop are logged and the loop keeps going;
 * it ends when isInterrupted is true or the first expiry read fails.
 */
package app.oauth;

import appmain.AppSettings;

/**
 * Thread which checks token expiration status and refresh the token if
 * appropriate.
 * 
 */
public final class TokenRefreshThread extends Thread {
	private OAuthConfig config = null;
	private long tokenLifetimeSeconds = 0;
	private long refreshThresholdSeconds = 0;

	private AccessTokenExpiry tokenTimer = null;
	
	/**
	 * 
	 * @param config configuration.
	 * @param tokenLifetimeSeconds token life time in seconds.
	 */
	public TokenRefreshThread(OAuthConfig config, long tokenLifetimeSeconds){
		
		super();
		
		this.config = config;
		this.tokenLifetimeSeconds = tokenLifetimeSeconds;
		// Example: a 3600-second token gives a 900-second threshold, so refreshing starts when 15
		// minutes or less remain.
		this.refreshThresholdSeconds = tokenLifetimeSeconds * 25 / 100;
		
		
	}	
	
	private synchronized void refreshIfNeeded() {
		long secondi;

		
		secondi = tokenTimer.getSecondsLeft();
		if (secondi <= refreshThresholdSeconds) {
			System.out.println("");
			System.out.println(new StringBuilder().append("e' ora di rinfrescare il token (").append(secondi).append(" secondi rimasti)").toString());
			System.out.println("refresh token...");
			tokenTimer = new AccessTokenExpiry(OAuthClient.refreshAccessToken(config));
			tokenLifetimeSeconds = tokenTimer.getSecondsLeft();
			refreshThresholdSeconds = tokenLifetimeSeconds * 25 / 100;
			System.out.println("");
			System.out.println("token rinfrescato");
			System.out.println(new StringBuilder().append("durataToken: ").append(tokenLifetimeSeconds).toString());				
		} else {
			if (OAuthConfig.debug) System.out.println(new StringBuilder().append("token: ").append(secondi).append(" secondi rimasti").toString());
		}
	}

	@Override
	public final void run() {
		System.out.println("");
		System.out.println("start ESRefreshTokenThread");
		try {
			// The expiry is read here rather than in the constructor, so an unreadable token ends
			// the thread through the outer catch without entering the loop.
			tokenTimer = new AccessTokenExpiry(config.getAccessToken());
			while (!isInterrupted()) {
				try {
					AppSettings.pause(5000L);
					refreshIfNeeded();
				} catch (Exception x) {
					System.out.println(new StringBuilder().append("ESRefreshTokenThread: ").append(x.toString()).toString());
				}
			}	
		} catch (Exception x) {
			System.out.println(new StringBuilder().append("ESRefreshTokenThread: ").append(x.toString()).toString());
		}
		System.out.println("");
		System.out.println("stop ESRefreshTokenThread");
	}

}
