package com.syvitia.bzbee.slotsdeluxe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvitia.bzbee.slotsdeluxe_de.R;

/**
 * Adds the launcher shortcut once: the preferences remember that it was added, since the launcher
 * cannot be asked whether it holds one.
 */
public class ShortcutUtil {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String KEY_SHORTCUT_ADDED = "shortcut_added";

	/**
	 * Reads only the stored flag, so a shortcut the user has removed still counts as added;
	 * PreferencesMgr must be initialised first.
	 */
	public static boolean checkShortcut(Context context) {
		return PreferencesMgr.getInstance().getBoolean(KEY_SHORTCUT_ADDED, false);
	}

	public static void addShortcut(Activity activity) {
		// The shortcut starts the activity the way the launcher icon does.
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(activity, activity.getClass());

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		// Only launchers that handle this broadcast action add the shortcut.
		activity.sendBroadcast(shortcut);

		// The flag is set as soon as the broadcast is sent, without waiting for the launcher.
		PreferencesMgr.getInstance().setBoolean(KEY_SHORTCUT_ADDED, true);
	}
}
