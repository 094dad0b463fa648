package com.syvitia.bzbee.slotsdeluxe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over the game's preferences file. initialize must run before the other instance
 * methods; getGcmNotifyState reads the file from the given context and works without it.
 */
public class PreferencesMgr {

	/**
	 * Renaming this opens a new, empty file, and every stored value is lost, including the device
	 * id DeviceUtil keeps here.
	 */
	public static final String PREFS_NAME = "slotsdeluxe_prefs";

	/**
	 * Created when the class loads, but m_Preferences stays null until initialize, so the getters
	 * and setters throw if called earlier.
	 */
	private static PreferencesMgr s_Instance = new PreferencesMgr();

	private SharedPreferences m_Preferences = null;

	public static PreferencesMgr getInstance() {
		return s_Instance;
	}

	public boolean initialize(Context context) {
		m_Preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return true;
	}

	public long getLong(String key, long defValue) {
		return m_Preferences.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		// The setters use commit, which blocks the calling thread until the file is written.
		m_Preferences.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return m_Preferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		m_Preferences.edit().putBoolean(key, value).commit();
	}

	public void setString(String key, String value) {
		m_Preferences.edit().putString(key, value).commit();
	}

	/**
	 * Reads a boolean from the same preferences file through the given context, so a receiver
	 * started before the game has initialised can still ask for it.
	 */
	public boolean getGcmNotifyState(Context context, String key, boolean defValue) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defValue);
	}
}
