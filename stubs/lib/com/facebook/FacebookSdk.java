// Stand-in for the Facebook SDK (sign-in service): set-up entry point.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	/**
	 * Nothing to prepare: the user store reads itself on first use and the current token lives
	 * in AccessToken.
	 */
	public static void sdkInitialize(Context applicationContext) {
	}
}
