// Stand-in for the Facebook SDK (sign-in service): the signed-in user's token, and the current one.
package com.facebook;

import java.util.Date;

public class AccessToken {

	private static AccessToken s_current = null;

	private final String token;
	private final String userId;
	private final Date expires;

	public AccessToken(String token, String userId, Date expires) {
		this.token = token;
		this.userId = userId;
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return s_current;
	}

	/** Sets the signed-in user's token; null signs out. */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		// The token is only kept in memory; the SDK also persists it.
		s_current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isExpired() {
		return !new Date().before(expires);
	}
}
