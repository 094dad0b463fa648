// Stand-in for the GCM client helper: checks that the device and the app's manifest can take
// push messages.
package com.google.android.gcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    // Push messages need Android 2.2 (API level 8) or later.
    public static void checkDevice(Context context) {
        // Only the API level is checked here; GCMRegistrar also requires the Google Services
        // Framework package.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    // The manifest must declare the app's own C2D_MESSAGE permission, which guards the messages
    // delivered to it.
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }
}
