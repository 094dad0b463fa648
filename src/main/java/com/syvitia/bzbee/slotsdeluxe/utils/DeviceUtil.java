package com.syvitia.bzbee.slotsdeluxe.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.bzbee.slotsdeluxe.Config;
import com.syvitia.bzbee.slotsdeluxe.Initializer;

import java.util.UUID;

/**
 * Reads ids and facts about the device, each through the context passed in.
 */
public class DeviceUtil {

	private static String s_RandomDeviceId = null;

	/**
	 * With Config.RANDOM_DEVICE_ID a random id, the same for the whole run, so the game looks like
	 * another device. Otherwise the Android id; a device without one gets an id made once and kept
	 * in the game's preferences file, read through the context so it also works in the crash
	 * process.
	 */
	public static String getDeviceId(Context context) {
		if (Config.RANDOM_DEVICE_ID) {
			// Kept only in a static, so every new process, the crash process included, makes a new
			// id.
			if (s_RandomDeviceId == null) {
				s_RandomDeviceId = UUID.randomUUID().toString();
			}
			return s_RandomDeviceId;
		}

		String deviceId = getAndroidId(context);
		// An empty Android id is treated the same as a missing one.
		if (deviceId == null || deviceId.length() == 0) {
			SharedPreferences preferences = context.getSharedPreferences(PreferencesMgr.PREFS_NAME, Context.MODE_PRIVATE);
			deviceId = preferences.getString(Initializer.KEY_DEVICE_ID, null);
			// commit writes synchronously, so the new id is on disk before it is returned.
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				preferences.edit().putString(Initializer.KEY_DEVICE_ID, deviceId).commit();
			}
		}
		return deviceId;
	}

	public static String getApkVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An unknown package gives "" rather than null.
			return "";
		}
	}

	/**
	 * The OpenGL ES version the device supports, e.g. "2.0".
	 */
	public static String getGlEsVersion(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		return info.getGlEsVersion();
	}

	/**
	 * The Wi-Fi MAC address, or "" when there is no Wi-Fi service or it gives none.
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return "";
		}
		WifiInfo info = wifi.getConnectionInfo();
		if (info == null || info.getMacAddress() == null) {
			return "";
		}
		return info.getMacAddress();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The Google advertising id. It asks Google Play services and blocks, so call it off the main
	 * thread.
	 */
	public static String getAdid(Context context) throws Exception {
		// Throws when Google Play services is missing or cannot be reached.
		return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
	}
}
