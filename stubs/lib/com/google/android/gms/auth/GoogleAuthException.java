// Stand-in for Google Play services auth: the failure to get a token for a Google account.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
