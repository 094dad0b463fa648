/*
 * Keeps per-install profile values in a LocalStorage named "app_profile", with timestamps written
 * as "yyyy-MM-dd HH:mm:ss" in the US locale. initialize stores created_at only if it is absent,
 * and posts FIRST_START_UP when it does. updateLastLoginTime writes last_logined_time through
 * setFieldWithEvents, which posts FIRST_LOGIN only on the first write. The constructor takes the
 * application from IGGSDK, so that must be set before the shared instance is first requested.
 */
package com.syvitia.sdk;

import android.util.Log;

import com.syvitia.util.LocalStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IGGAppProfile {
	private static final String TAG = "IGGAppProfile";
	
	private static IGGAppProfile instance;
	/**
	 * Creates the instance lazily on the first call, which builds the storage from IGGSDK's
	 * application at that moment.
	 */
	public static IGGAppProfile sharedInstance() {
		if(instance == null) {
			instance = new IGGAppProfile();
		}
		return instance;
	}

	private LocalStorage		storage;
	/**
	 * True only when the most recent initialize call created created_at; it stays false until
	 * initialize runs.
	 */
	private boolean				initializedJustNow;
	
	public IGGAppProfile() {
		storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "app_profile");
	}
	
	/**
	 * Callback for setFieldWithEvents: onAdded when the key was absent, and onUpdated with the
	 * previous stored value otherwise.
	 */
	private interface FieldListener {
	    void onAdded(String value);
	    void onUpdated(String oldValue, String newValue);
	}
	
	public void initialize() {
		initializeCreatedAtField();
		
		Log.i(TAG, "Finish initializing");
	}
	
	public Date getLastLoginTime() {
		
		Date date = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    	try {
    		// Gives null when the stored text does not parse, so the pattern must stay identical
    		// to the one used when writing.
    		date = dateFormat.parse(storage.readString("last_logined_time"));
    	}
    	catch(ParseException e) {
    		e.printStackTrace();
    	}
    	return date;
	}
	
	public void updateLastLoginTime(){
		Log.i(TAG, "The last login time is updated");
				
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);	
		final String lastLoginTimeField = "last_logined_time";
		
		// Only the first write of this key posts FIRST_LOGIN; later logins replace the timestamp
		// with no notification.
		setFieldWithEvents(lastLoginTimeField, dateFormat.format(new Date()), new FieldListener(){

			@Override
			public void onUpdated(String oldValue, String newValue) {
			}

			@Override
			public void onAdded(String value) {
				IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification(IGGSDK.Notification.FIRST_LOGIN, IGGAppProfile.this));
			}
			
		});
	}
	
	public boolean isInitializedJustNow() {
		return initializedJustNow;
	}
	
	private void initializeCreatedAtField() {
		final String createdAtField = "created_at";
		// An existing key means an earlier run already stored the creation time, so the value is
		// kept and nothing is posted.
		if(storage.keyExists(createdAtField)) {
			initializedJustNow = false;
		}
		else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			String createdAt = dateFormat.format(new Date());
			storage.writeString(createdAtField, createdAt);
			
			initializedJustNow = true;
			
			// Posted after the flag is set, so observers that call isInitializedJustNow see true.
			IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification(IGGSDK.Notification.FIRST_START_UP, this));
		}
	}
	
	/**
	 * Writes before calling the listener in both branches, so a listener reading storage sees the
	 * new value.
	 */
	public void setFieldWithEvents(String key, String value, FieldListener listener) {
		if(storage.keyExists(key)) {
			String oldValue = storage.readString(key);
			storage.writeString(key, value);
			listener.onUpdated(oldValue, value);
		}
		else {
			storage.writeString(key, value);
			listener.onAdded(value);
		}
	}
}
