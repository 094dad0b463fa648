/*
 * Mutable bean of login parameters with one getter and setter per field. The constructor sets
 * every string field to an empty string and keep_time to 30 days in seconds, while logintype keeps
 * the int default of 0; apart from setM_device_type, setters store their argument unchanged, null
 * included.
 */
package com.syvitia.sdk.bean;

public class IGGLoginInfo {
	/**
	 * Stays 0 until one of the setLogintype overloads is called.
	 */
	private int logintype;
	private String m_guest;
	private String m_key;
	private String m_device_type;
	private int keep_time;
	private String m_name;
	private String m_pass;
	private String m_game_id;
	private String google_plus_token;
	private String third_access_key;
	private String access_key;
	private String platform_id;
	private String s_type;
	private String signed_key;

	public IGGLoginInfo() {
		m_guest = "";
		m_key = "";
		m_device_type = "";
		// Equals 2,592,000 seconds.
		keep_time = 30 * 24 * 60 * 60;
		m_name = "";
		m_pass = "";
		m_game_id = "";
		google_plus_token = "";
		third_access_key = "";
		access_key = "";
		platform_id = "";
		s_type = "";
		signed_key = "";
	}

	public String getM_guest() {
		return m_guest;
	}

	public void setM_guest(String m_guest) {
		this.m_guest = m_guest;
	}

	public String getM_key() {
		return m_key;
	}

	public void setM_key(String m_key) {
		this.m_key = m_key;
	}

	public String getM_device_type() {
		return m_device_type;
	}

	public void setM_device_type(String m_device_type) {
		// Null becomes an empty string here, so this field keeps the non-null state the
		// constructor gave it.
		this.m_device_type = m_device_type == null ? "" : m_device_type;
	}

	public int getKeep_time() {
		return keep_time;
	}

	public void setKeep_time(int keep_time) {
		this.keep_time = keep_time;
	}

	public String getM_name() {
		return m_name;
	}

	public void setM_name(String m_name) {
		this.m_name = m_name;
	}

	public String getM_pass() {
		return m_pass;
	}

	public void setM_pass(String m_pass) {
		this.m_pass = m_pass;
	}

	public String getM_game_id() {
		return m_game_id;
	}

	public void setM_game_id(String m_game_id) {
		this.m_game_id = m_game_id;
	}

	public String getPlatform_id() {
		return platform_id;
	}

	public void setPlatform_id(String platform_id) {
		this.platform_id = platform_id;
	}

	public String getS_type() {
		return s_type;
	}

	public void setS_type(String s_type) {
		this.s_type = s_type;
	}

	public int getLogintype() {
		return logintype;
	}

	/**
	 * Auto-unboxing means a null argument throws NullPointerException here.
	 */
	public void setLogintype(Integer logintype) {
		this.logintype = logintype;
	}

	public String getSigned_key() {
		return signed_key;
	}

	public void setSigned_key(String signed_key) {
		this.signed_key = signed_key;
	}

	public String getGoogle_plus_token() {
		return google_plus_token;
	}

	public void setGoogle_plus_token(String google_plus_token) {
		this.google_plus_token = google_plus_token;
	}

	public String getThird_access_key() {
		return third_access_key;
	}

	public void setThird_access_key(String third_access_key) {
		this.third_access_key = third_access_key;
	}

	public String getAccess_key() {
		return access_key;
	}

	public void setAccess_key(String access_key) {
		this.access_key = access_key;
	}

	/**
	 * Overload resolution sends an int argument here and an Integer argument to the boxed version;
	 * both store the same value.
	 */
	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}

}
