/*
 * Guest whose identifier is always the device register id read from the IGGSDK singleton at call
 * time, never stored. getIdentifier throws when that id is null, getReadableIdentifier turns the
 * failure into an empty string, and setIdentifier only logs a warning.
 */
package com.syvitia.sdk.account;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;

public class IGGDeviceGuest extends IGGGuest {
	public static final String TAG = "IGGDeviceGuest";
	
	public IGGDeviceGuest() {}

	@Override
	public String getReadableIdentifier() {
		String identifier = "";
		try {
			identifier = getIdentifier();
		} catch (Exception e) {
		}
		return identifier;
	}
	
	@Override
	public String getIdentifier() throws Exception {
		String deviceId = IGGSDK.sharedInstance().getDeviceRegisterId();
		if(deviceId==null) throw (new Exception("IGGSDK.sharedInstance().getDeviceRegisterId() return NULL"));
		return deviceId;
	}

	@Override
	public void setIdentifier(String deviceId) throws Exception {
		Log.w(TAG, "setIdentifier is not supported in IGGDeviceGuest");
	}

}
