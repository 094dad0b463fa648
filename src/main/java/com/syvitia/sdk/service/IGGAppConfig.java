package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKConstant;

/**
 * An app config as loaded by IGGAppConfigService: the raw content and the values of its
 * X-IGG-* headers.
 */
public class IGGAppConfig {
	/**
	 * 0 until setId is called.
	 */
	private int id;
	private String rawString;
	private IGGSDKConstant.IGGAppSource source;
	/**
	 * Kept as the text the server gave; nothing here parses it into a time.
	 */
	private String updateAt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRawString() {
		return rawString;
	}

	public void setRawString(String rawString) {
		this.rawString = rawString;
	}

	public IGGSDKConstant.IGGAppSource getSource() {
		return source;
	}

	public void setSource(IGGSDKConstant.IGGAppSource source) {
		this.source = source;
	}

	public String getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
}
