/*
 * Holds one string value, d_regid, behind a plain getter and setter.
 */
package com.syvitia.sdk.bean;

public class IGGMobileDeviceInfo {
	private String d_regid;

	public String getD_regid() {
		return d_regid;
	}

	public void setD_regid(String d_regid) {
		this.d_regid = d_regid;
	}
}
