/*
 * Builds web page URLs for the current game's forum, live chat, payment live chat and service
 * pages. Each call reads the game id from IGGSDK and the access key and id from the current
 * account session. When there is no session, those values are empty strings. Values are joined
 * into the query unencoded, except the device model.
 */
package com.syvitia.sdk;

import android.net.Uri;
import android.os.Build;

import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.DeviceUtil;

public class IGGURLBundle {
	private static IGGURLBundle instance;
	public static IGGURLBundle sharedInstance() {
		if (instance == null)
			instance = new IGGURLBundle();
		return instance;
	}

	private IGGURLBundle() {
	}

	public String forumURL() {
		String url = "https://goto.publisher.example/game/forum/" + IGGSDK.sharedInstance().getGameId();
		// The key is appended as returned, with no URL encoding.
		url += "?signed_key=" + readAccessKey();
		return url;
	}

	public String livechatURL() {
		String url = "https://goto.publisher.example/game/livechat/" + IGGSDK.sharedInstance().getGameId();
		url += "?signed_key=" + readAccessKey();
		url += "&uid=" + readIGGId();
		// The username parameter carries the same id as uid.
		url += "&username=" + readIGGId();
		// game_info is left empty.
		url += "&game_info=";
		return url;
	}

	public String paymentLivechatURL() {
		String url = "https://goto.publisher.example/game/livechat/" + IGGSDK.sharedInstance().getGameId();
		url += "/payment";
		url += "?signed_key=" + readAccessKey();
		url += "&uid=" + readIGGId();
		url += "&username=" + readIGGId();
		url += "&game_info=";
		return url;
	}

	public String serviceURL() {
		String url = "https://goto.publisher.example/game/service/" + IGGSDK.sharedInstance().getGameId();
		url += "?mobile=1";
		url += "&login=1";
		url += "&signed_key=" + readAccessKey();
		// Only the model is URL-encoded, because it can contain spaces.
		url += "&dev_ver=" + Uri.encode(Build.MODEL);
		url += "&game_ver=" + DeviceUtil.getAppVersionName(IGGSDK.sharedInstance().getApplication());
		// The l parameter is left empty.
		url += "&l=";
		return url;
	}
	
	private String readIGGId() {
		// Returns an empty string rather than null, so the URL never contains the text "null" for
		// a missing session.
		if (IGGAccountSession.currentSession == null) {
			return "";
		} else {
			return IGGAccountSession.currentSession.getIGGId();
		}
	}
	
	private String readAccessKey() {
		if (IGGAccountSession.currentSession == null) {
			return "";
		} else {
			return IGGAccountSession.currentSession.getAccesskey();
		}
	}
}
