// Stand-in for Google Play services auth: a token failure because Google Play services is missing
// or out of date on the device.
package com.google.android.gms.auth;

import android.content.Intent;

/**
 * No connection status code here, unlike the real class's getConnectionStatusCode.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    public GooglePlayServicesAvailabilityException(String message, Intent intent) {
        super(message, intent);
    }
}
