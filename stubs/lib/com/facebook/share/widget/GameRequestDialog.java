// Stand-in for the Facebook SDK (sign-in service): the game request screen, started for a result
// with the content in its extras. RESULT_OK sends the request from the current user to the
// recipients (the result's extra "to" when the screen chose them, else the content's), through a
// Graph POST to /me/apprequests; RESULT_CANCELED cancels.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

	static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
	static final int REQUEST_CODE = 6402;

	/** The outcome of a sent request. */
	public static class Result {
	}

	private final Activity activity;
	private GameRequestContent content = null;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	/** Registers who hears the outcome of the request screen, replacing the one before. */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
					return;
				}
				Bundle parameters = new Bundle();
				parameters.putString("to", data != null && data.hasExtra("to") ? data.getStringExtra("to") : content.getTo());
				parameters.putString("title", content.getTitle());
				parameters.putString("message", content.getMessage());
				parameters.putString("data", content.getData());
				new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/apprequests", parameters, HttpMethod.POST,
						new GraphRequest.Callback() {
							@Override
							public void onCompleted(GraphResponse response) {
								if (response.getError() != null) {
									callback.onError(new FacebookException(response.getError().toString()));
									return;
								}
								callback.onSuccess(new Result());
							}
						}).executeAsync();
			}
		});
	}

	/** Starts the request screen with the content in the extras "to", "title", "message", "data". */
	public void show(GameRequestContent content) {
		this.content = content;
		Intent intent = new Intent(ACTION_GAME_REQUEST);
		intent.putExtra("to", content.getTo());
		intent.putExtra("title", content.getTitle());
		intent.putExtra("message", content.getMessage());
		intent.putExtra("data", content.getData());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
