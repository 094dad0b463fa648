package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Reads and writes the values of one named SharedPreferences file.
 */
public class LocalStorage {
	private SharedPreferences preferences;

	public LocalStorage(Context context, String name) {
		// Every instance with the same name, from any Context, reads and writes the same file.
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Returns "" when the key is absent.
	 */
	public String readString(String key) {
		return preferences.getString(key, "");
	}

	public void writeString(String key, String value) {
		// commit() saves to disk before it returns; its success flag is dropped.
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Returns false when the key is absent.
	 */
	public boolean readBoolean(String key) {
		// A key stored with another type throws ClassCastException.
		return preferences.getBoolean(key, false);
	}

	public void writeBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Returns 0 when the key is absent.
	 */
	public int readInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void writeInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public boolean keyExists(String key) {
		return preferences.contains(key);
	}

	public Map<String, ?> getAll() {
		return preferences.getAll();
	}
}
