/*
 * Groups the SDK's shared constants: two registration result messages and the enums for platform,
 * CDN address type, config format, login type, app source, storage node and message state.
 */
package com.syvitia.sdk;

public class IGGSDKConstant {
	public static final String GCM_REGISTERED_SUCCESS_INFO = "From GCM Server: successfully added device!";
	public static final String GCM_REGISTERED_FAIL_INFO = "From GCM Server: unsuccessfully added device!";
	
	public enum IGGPlatform {
		IGG,
		/**
		 * Selecting M176 makes IGGURLHelper use partner hosts.
		 */
		M176
	}
	
	public enum CDNType {
		STATIC_ADDRESS,	// Static Address
		DYNAMIC_ADDRESS // Dynamic Address
	}
	
	public enum IGGAppConfigContentFormat {
		/**
		 * DEFAULT adds no file extension in getAppConfigURL.
		 */
		DEFAULT,
		JSON,
		XML,
	}
	
	public enum IGGLoginType {
		NONE,
		GUEST,
		GOOGLE_PLAY,
		IGG,
	}
	
	public enum IGGAppSource {
		REMOTE,
		LOCAL,
		RESCUE
	}
	
	/* Node - ストレージサーバー */
	public enum IGGIDC {
		SND,
		TW,
		SG,
		NL
	}
	
	public enum IGGMobileDeviceMessageState { 
		OFFLINE_ARRIVAL, 	// オフライン送信
		OFFLINE_READ,		// オフライン読書
		ONLINE_ARRIVAL		// オンライン送信
	}
}
