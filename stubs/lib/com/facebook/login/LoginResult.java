// Stand-in for the Facebook SDK (sign-in service): what a finished login reports; the new token is
// then the current AccessToken.
package com.facebook.login;

/**
 * Carries nothing here; the SDK's LoginResult holds the new token and the granted and denied
 * permissions.
 */
public class LoginResult {

	LoginResult() {
	}
}
