/*
 * Holds the account-type string that handleThirdBind sends for Google binding.
 */
package com.syvitia.sdk.account;

public class IGGAccountBindType {
	/**
	 * 用于绑定Google play账号
	 */
	public static final String GOOGLE_PLAY = "googleplus";
}
