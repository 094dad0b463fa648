/*
 * Integer message ids shared by the Java and native sides. MsgMgr keys its handler map by these
 * values, so each must stay unique, and the 43 constants cover every value from 10001 to 10043
 * exactly once. Request and response pairs use an odd request id followed by the next even id, for
 * example 10001 and 10002, or 10040 and 10041.
 */
package com.syvitia.bzbee.slotsdeluxe.msgs;

public class MsgIds
{	
	public static final int MSG_LOC_PLATFORM_LOGIN_REQUEST = 10001;
	public static final int MSG_LOC_PLATFORM_LOGIN_RESPONSE = 10002;
	public static final int MSG_LOC_PLATFORM_FRIENDS_REQUEST = 10003;
	public static final int MSG_LOC_PLATFORM_FRIENDS_RESPONSE = 10004;
	public static final int MSG_LOC_PLATFORM_BIND_REQUEST = 10005;
	public static final int MSG_LOC_PLATFORM_BIND_RESPONSE = 10006;
	public static final int MSG_LOC_PLATFORM_USER_INFO_REQUEST = 10007;
	public static final int MSG_LOC_PLATFORM_USER_INFO_RESPONSE = 10008;
	public static final int MSG_LOC_IGG_ID_REQUEST = 10009;
	public static final int MSG_LOC_IGG_ID_RESPONSE = 10010;
	public static final int MSG_LOC_LOADING_FILE = 10011;
	public static final int MSG_LOC_LOADING_DATA = 10012;
	public static final int MSG_LOC_ADD_ASSETS = 10013;
	public static final int MSG_LOC_BILLING_REQUEST = 10015;
	public static final int MSG_LOC_BILLING_RESPONSE = 10016;
	public static final int MSG_LOC_PLATFORM_LOG = 10019;
	/**
	 * Named only by its number, like several constants at the end of the class.
	 */
	public static final int MSG_LOC_10020 = 10020;
	public static final int MSG_LOC_IGG_REGISTER_REQUEST = 10021;
	public static final int MSG_LOC_IGG_REGISTER_RESPONSE = 10022;
	public static final int MSG_LOC_SHOW_VIEW = 10023;
	public static final int MSG_LOC_NOTIFY_FIRST_LOGIN = 10025;
	public static final int MSG_LOC_LOGIN_DAY = 10026;
	public static final int MSG_LOC_SHOW_LOADING = 10027;
	public static final int MSG_LOC_ROLE_INFO = 10029;
	public static final int MSG_LOC_RESET_GAME = 10032;
	public static final int MSG_LOC_RESTORE = 10033;
	public static final int MSG_LOC_SHOW_OFFER_LIST = 10034;
	/**
	 * Declared before 10035 but numbered after it; declaration order has no effect, only the value
	 * matters.
	 */
	public static final int MSG_LOC_START_ACTIVITY = 10036; 
	public static final int MSG_LOC_CONNECT_TAPJOY = 10035;
	public static final int MSG_LOC_INGAME_NAVIGATE = 10037;
	public static final int MSG_LOC_SEND_EMAIL = 10038;
	public static final int MSG_LOC_NOT_EMAIL_TOOL = 10039;
	public static final int MSG_LOC_GET_TARGET_APP_INFO = 10040;
	public static final int MSG_LOC_GET_TARGET_APP_INFO_RESPONSE = 10041;
	public static final int MSG_LOC_REQUEST_LOAD_FILE = 10042;
	public static final int MSG_LOC_LOADER_PROGRESS_INFO = 10043;		
	/**
	 * These fill the gaps left above at 10014, 10017, 10018, 10024, 10028, 10030 and 10031. Every
	 * id fits in a Java short, which is how sendDataToJava reads it: 10043 is below 32767.
	 */
	public static final int MSG_LOC_10014 = 10014;
	public static final int MSG_LOC_UPDATE_REQUEST = 10017;
	public static final int MSG_LOC_10018 = 10018;
	public static final int MSG_LOC_10024 = 10024;
	public static final int MSG_LOC_10028 = 10028;
	public static final int MSG_LOC_10030 = 10030;
	public static final int MSG_LOC_10031 = 10031;
}
