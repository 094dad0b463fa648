/*
 * Holds SDK-wide settings in a lazily created shared instance: the application, ids, platform,
 * keys and storage node. The platform defaults to IGG, and the URL helpers read it together with
 * the game id and node when they build hosts. setApplication also derives the device id and
 * replaces appId with the package name. initialize builds the app profile, which reads the
 * application here, so setApplication must come first.
 */
package com.syvitia.sdk;

import android.app.Application;

import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGSDKConstant.IGGPlatform;
import com.syvitia.util.DeviceUtil;

public class IGGSDK {
	/************************************************************************************************
	 *  Notification constants
	 *************************************************************************************************/	
	public class Notification
	{
		/* 最初のログイン時に送信される */
		public static final String FIRST_LOGIN = "FIRST_LOGIN" ;
		
		/* 最初の起動時に送信される */
		public static final String FIRST_START_UP = "FIRST_START_UP" ;
	}
	
	private static IGGSDK instance;
	
	public static IGGSDK sharedInstance() {
		if(instance == null) {
			instance = new IGGSDK();
		}
		return instance;
	}
	
	/**
	 * Used by IGGAppProfile for its storage and by DeviceUtil for device and version lookups.
	 */
	private Application				application;
	private String 					appId;
	private String 					gameId;
	private String 					deviceRegisterId;
	private IGGPlatform 			platform;
	private String					secretKey;
	private String			GCMSenderId;
	private String 			paymentKey;
	/**
	 * Stays null until setIDC; getAppConfigURL then keeps its default static domain.
	 */
	private IGGIDC			IDC;
	
	private IGGSDK() {
		// With the IGG default, URL helpers choose publisher hosts unless the platform is set to
		// M176.
		setPlatform(IGGPlatform.IGG);
	}
	
	/**
	 * Requires setApplication first, because the profile's storage is created from the
	 * application.
	 */
	public void initialize() {
		IGGAppProfile.sharedInstance().initialize();
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	
	public String getDeviceRegisterId() {
		return deviceRegisterId;
	}

	public void setDeviceRegisterId(String deviceRegisterId) {
		this.deviceRegisterId = deviceRegisterId;
	}

	public IGGPlatform getPlatform() {
		return platform;
	}

	public void setPlatform(IGGPlatform platform) {
		this.platform = platform;
	}
	
	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
		
		detectDeviceRegisterId();
		
		// Replaces any value from an earlier setAppId; call setAppId afterwards to keep a custom
		// id.
		appId = application.getPackageName();
	}
	
	public String getGCMSenderId() {
		return GCMSenderId;
	}

	public void setGCMSenderId(String googleApiProjectNumber) {
		this.GCMSenderId = googleApiProjectNumber;
	}
	
	public String getPaymentKey() {
		return paymentKey;
	}

	public void setPaymentKey(String paymentKey) {
		this.paymentKey = paymentKey;
	}

	public IGGIDC getIDC() {
		return IDC;
	}

	public void setIDC(IGGIDC iDC) {
		IDC = iDC;
	}

	private void detectDeviceRegisterId() {
		// Falls back to the IMEI when the MAC lookup gives null or empty; whatever the IMEI lookup
		// returns is stored.
		String deviceUID = DeviceUtil.getLocalMacAddress(application);
		if(deviceUID == null || deviceUID.equals("")) {
			deviceUID = DeviceUtil.getIMEI(application);
		}
		setDeviceRegisterId(deviceUID);
	}
}
