/*
 * Static helpers that build service URLs and choose hosts from IGGSDK's platform. M176 selects
 * partner hosts, and any other platform selects publisher hosts. Paths are concatenated directly
 * onto a host with no trailing slash, so they should start with "/". getAppConfigURL also uses the
 * CDN type and storage node to pick a domain, and the content format to pick an extension.
 */
package com.syvitia.sdk;

import com.syvitia.sdk.IGGSDKConstant.CDNType;
import com.syvitia.sdk.IGGSDKConstant.IGGAppConfigContentFormat;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGSDKConstant.IGGPlatform;

public class IGGURLHelper {
	
	// デバイス登録API
	public static String getDeviceRegisterAPI(String URI) {
		String apiUrl = "";
		if(IGGSDK.sharedInstance().getPlatform() == IGGPlatform.M176)
			apiUrl = "http://push.m.partner.example";
		else
			apiUrl = "http://push.publisher.example";
		return apiUrl.concat(URI);
	}
	
	public static String getCGIURL(String URI) {
		String apiUrl = "";
		if(IGGSDK.sharedInstance().getPlatform() == IGGPlatform.M176)
			apiUrl = "http://cgi.m.partner.example:9000";
		else
			apiUrl = "http://cgi.publisher.example:9000";
		return apiUrl.concat(URI);
	}
	
	// AppConfig API
	// id == APPConfig ID
	public static String getAppConfigURL(String id, IGGAppConfigContentFormat format, CDNType type) {
		String domain = "";
		// M176 uses one config domain and ignores the CDN type and node.
		if(IGGSDK.sharedInstance().getPlatform() == IGGPlatform.M176) {
			domain = "http://config.m.partner.example";
		}
		else {
			switch(type) { 
			case DYNAMIC_ADDRESS: domain = "http://config-snd.publisher.example"; 
				break;
			case STATIC_ADDRESS: 
				domain = "http://config.publisher.example";
				// A STATIC node of SND or null keeps the default domain; TW, SG and NL switch to
				// regional hosts.
				IGGIDC idc = IGGSDK.sharedInstance().getIDC();
				if(idc != null) {
					switch(idc) {
					case TW : domain = "http://config-tw.publisher.example"; break;
					case SG : domain = "http://config-sg.publisher.example"; break;
					case NL : domain = "http://config-nl.publisher.example"; break;
					}
				}
				break;
			}
		}
		
		String extension = "";
		// DEFAULT adds no extension; for JSON with game id "g" and id "a", the result is the
		// domain followed by "/appconf/g/a.json".
		switch(format) {
		case JSON: extension = ".json"; break;
		case XML: extension = ".xml"; break;
		}
		return String.format("%s/appconf/%s/%s%s", domain, IGGSDK.sharedInstance().getGameId(), id, extension);
	}
	
	// チャージ商品リストURL
	public static String getProductAPI() {
		String url = "";
		if(IGGSDK.sharedInstance().getPlatform() == IGGPlatform.M176) {
			url = "http://pay.m.partner.example/api/get_game_card.php";
		}
		else {
			url = "http://pay-fb.publisher.example/api/get_game_card.php"; 
		}
		return url;
	}
}
