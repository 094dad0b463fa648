// Stand-in for the device that hosts the app: does what Android does before a launch (install-time
// permissions, the wall clock) and starts the stand-in servers, then launches SlotsDeluxe.
package com.syvitia.host;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.syvitia.bzbee.slotsdeluxe.SlotsDeluxe;

import java.security.SecureRandom;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

public class DeviceHost {
	/** Grants the manifest's permissions, sets the device clock and Android id, and starts the servers. */
	public static Application prepare() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			// Grants even dangerous permissions, which Android 6.0 and later leaves to the user at
			// run time.
			Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
					Long.toHexString(new SecureRandom().nextLong()));
		}
		StandInServer.start();
		return app;
	}

	/** Prepares the device and takes SlotsDeluxe through onCreate, onStart and onResume. */
	public static ActivityController<SlotsDeluxe> launch() throws Exception {
		prepare();
		return Robolectric.buildActivity(SlotsDeluxe.class).create().start().resume();
	}
}
