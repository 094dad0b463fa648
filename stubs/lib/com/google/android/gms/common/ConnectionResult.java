// Stand-in for Google Play services' connection result codes.
package com.google.android.gms.common;

public class ConnectionResult {
    // Google Play services is available.
    public static final int SUCCESS = 0;
}
