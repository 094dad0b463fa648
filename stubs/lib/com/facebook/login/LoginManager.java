// Stand-in for the Facebook SDK (sign-in service): login through a login screen started for a
// result. The screen answers RESULT_OK with the chosen user's id in the extra "user_id" (a user of
// FacebookStore), or RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Expiry is always 60 days from login here; the SDK takes the expiry from the login response.
 */
public class LoginManager {

	static final String ACTION_LOGIN = "com.facebook.LOGIN";
	static final int REQUEST_CODE = 6401;
	static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

	private static LoginManager s_Instance = new LoginManager();

	public static LoginManager getInstance() {
		return s_Instance;
	}

	private LoginManager() {
	}

	/** Registers who hears the outcome of the login screen, replacing the one before. */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
					return;
				}
				String userId = data != null ? data.getStringExtra("user_id") : null;
				String token = FacebookStore.getToken(userId);
				if (token == null) {
					callback.onError(new FacebookException("unknown user: " + userId));
					return;
				}
				AccessToken.setCurrentAccessToken(new AccessToken(token, userId,
						new Date(System.currentTimeMillis() + TOKEN_LIFETIME)));
				callback.onSuccess(new LoginResult());
			}
		});
	}

	/** Starts the login screen, asking for the given permissions (extra "permissions"). */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** Signs out: there is no current token afterwards. */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
