package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and time values the SDK sends to its servers.
 */
public class DeviceUtil {
	/**
	 * 24-hour fields and no zone in the text, so convert supplies the zone.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The Wi-Fi MAC address, or "" when it cannot be read.
	 */
	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifiManager.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The telephony device id, or "" when there is none or reading it is not permitted.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();
			return deviceId == null ? "" : deviceId;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The app's version name, or "" when the package cannot be found.
	 */
	public static String getAppVersionName(Context context) {
		try {
			// versionName is returned as it is, and can be null when the package declares none.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The country of the configured locale, e.g. "US" (may be "").
	 */
	public static String getCountryCode(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * The default time zone's current offset from UTC in whole hours, e.g. 8 or -5.
	 */
	public static int getTimeZoneOffset() {
		// Includes daylight saving at this instant. Integer division truncates toward zero: +5:30
		// (19800000 ms) gives 5, and -3:30 gives -3.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
	}

	/**
	 * Converts a "yyyy-MM-dd HH:mm:ss" UTC time into the same form in the default time zone;
	 * text that does not parse gives "".
	 */
	public static String UTCTimeToLocal(String utcTime) {
		return convert(utcTime, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
	}

	/**
	 * Converts a "yyyy-MM-dd HH:mm:ss" time in the default time zone into UTC; text that does not
	 * parse gives "".
	 */
	public static String localTimeToUTC(String localTime) {
		return convert(localTime, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
	}

	private static String convert(String time, TimeZone from, TimeZone to) {
		// Locale.US keeps the digits ASCII. Both formatters are made per call, so nothing is
		// shared between threads.
		SimpleDateFormat parser = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		parser.setTimeZone(from);
		SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		formatter.setTimeZone(to);
		try {
			// Parsing is lenient, so out-of-range fields such as month 13 roll over instead of
			// failing.
			return formatter.format(parser.parse(time));
		} catch (ParseException e) {
			return "";
		}
	}
}
