/*
 * Central constants for the server endpoints and format templates used across the app. Many
 * addresses are built by concatenating a shared base, so editing a base moves every address
 * derived from it. The provider login and bind addresses each append a provider query to a common
 * base. The %s and %1s templates are filled later with String.format by their callers.
 */
package com.syvitia.bzbee.slotsdeluxe;

// Server and service configuration
public class Config {
	// Whether to use a random device id to simulate another device
	public static final boolean RANDOM_DEVICE_ID = false;

	/**
	 * DialogOtherPlatformLogin treats any finished page URL starting with this exact prefix as a
	 * successful login, and takes everything after it as the key, so it must match the server's
	 * redirect character for character.
	 */
	public static final String SIGNED_URL_START = "https://passport.example/account/login/return.php?signed_key=";
	public static final String IP_ADDRESS = "cgi.example:9000";
	/**
	 * This base already carries a query string whose url parameter is the percent-encoded return
	 * page, which is why the TYPE_* addresses below append with '&' rather than '?'.
	 */
	public static final String IGG_CONNECT = "https://passport.example"
			+ "/account/connect.php?url=https%3A%2F%2Fpassport.example"
			+ "%2Faccount%2Flogin%2Freturn.php";

	// about bind ---------Start
	public static final String IGG_BIND_ACCOUNT = "https://passport.example"
			+ "/account/bind_account.php";
	public static final String IGG_BIND_ACCOUNT_RETURN = "https://"
			+ "passport.example/account/return/bind_account.php";
	/**
	 * DialogPlatformBind compares finished page URLs against these two for exact equality, so a
	 * redirect with any extra parameter or a different host spelling matches neither and produces
	 * no result.
	 */
	public static final String IGG_BIND_ACCOUNT_SUCCESS = IGG_BIND_ACCOUNT_RETURN
			+ "?result=1";
	public static final String IGG_BIND_ACCOUNT_FAILED = IGG_BIND_ACCOUNT_RETURN
			+ "?result=0";
	/**
	 * %1s is a string conversion with minimum width 1, so String.format inserts the access key
	 * unchanged unless it is empty, in which case it becomes a single space.
	 */
	public static final String FACEBOOK_BIND_IGG = IGG_BIND_ACCOUNT
			+ "?provider=facebook&access_key=%1s";
	public static final String TWITTER_BIND_IGG = IGG_BIND_ACCOUNT
			+ "?provider=twitter&access_key=%1s";
	public static final String YAHOO_BIND_IGG = IGG_BIND_ACCOUNT
			+ "?provider=yahoo&access_key=%1s";
	public static final String GOOGLE_BIND_IGG = IGG_BIND_ACCOUNT
			+ "?provider=google&access_key=%1s";
	public static final String MSN_BIND_IGG = IGG_BIND_ACCOUNT
			+ "?provider=msn&access_key=%1s";
	// about bind ---------End

	public static final String TYPE_TWITTER_URL = IGG_CONNECT
			+ "&provider=twitter";
	public static final String TYPE_GOOGLE_URL = IGG_CONNECT
			+ "&provider=google";
	public static final String TYPE_YAHOO_URL = IGG_CONNECT
			+ "&provider=yahoo";
	public static final String TYPE_MSN_URL = IGG_CONNECT + "&provider=msn";

	// Facebook information

	public static final String FACEBOOK_PROFILEPIC_URL_FORMAT = "http://graph.facebook.com/%s/picture?width=128&height=128";

	public static final String IGG_BILLING_INTERFACE = "http://pay.example/android/sd_de_callback.php";

	/**
	 * String.format puts the id in without quotes, so a user id of 123 gives {"u_id":123}, which
	 * is valid JSON only when the id is numeric.
	 */
	public static final String BILLING_DEVELOP_PAYLOAD = "{\"u_id\":%s}";

	/**
	 * CrashActivity posts its collected log form to this address.
	 */
	public static final String CRASH_REPORT_URL = "https://crashlogs.example/slot/logs/doSave.php";

	public static final String GCM_REGISTER_DEVICE = "http://push.example/api/register_device.php";
	/**
	 * The two %s slots are filled in order, first g_id and then iggid.
	 */
	public static final String GCM_GET_USER_INFO = "http://push.example/api/get_user.php?g_id=%s&iggid=%s";
	
	public static final String SUBMIT_ADX_CHANNEL = "http://collect.example/adlog.php?g_id=%s&userid=%s&channel=%s";
}
