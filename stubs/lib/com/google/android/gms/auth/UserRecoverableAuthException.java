// Stand-in for Google Play services auth: a token failure the user can resolve through the
// activity started with getIntent().
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent m_Intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        m_Intent = intent;
    }

    // The activity to start so the user can resolve the failure.
    public Intent getIntent() {
        return m_Intent;
    }
}
