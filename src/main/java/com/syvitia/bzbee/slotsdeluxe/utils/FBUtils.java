/*
 * Wraps the Facebook Android SDK as one shared object for the game. It handles login and logout,
 * checks the current access token, runs Graph API queries for the player, their friends and their
 * app requests, deletes requests, and sends game requests through a dialog. initialize must run
 * first, because it stores the activity and creates the CallbackManager and GameRequestDialog that
 * login, sendAppRequest and onActivityResult depend on. Graph queries run asynchronously and
 * report back through small callback interfaces, which receive either parsed results or an error
 * string.
 */
package com.syvitia.bzbee.slotsdeluxe.utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.syvitia.bzbee.slotsdeluxe.Config;
import com.syvitia.bzbee.slotsdeluxe.SlotsDeluxe;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBUtils {

	private static final String TAG = "FBUtils";

	/**
	 * Created when the class loads, so getInstance never returns null, but the instance fields
	 * stay null until initialize is called.
	 */
	private static FBUtils s_instance = new FBUtils();

	private SlotsDeluxe m_activity = null;
	private CallbackManager m_callbackManager;
	private GameRequestDialog m_requestDialog;

	public static FBUtils getInstance() {
		return s_instance;
	}

	/**
	 * Always returns true. The SDK is initialized with the application context, while the activity
	 * itself is kept for the login flow and the request dialog.
	 */
	public boolean initialize(SlotsDeluxe activity) {
		m_activity = activity;
		FacebookSdk.sdkInitialize(activity.getApplicationContext());
		m_callbackManager = CallbackManager.Factory.create();
		m_requestDialog = new GameRequestDialog(activity);
		return true;
	}

	/**
	 * The activity must forward its results here, or the login and game-request callbacks
	 * registered below never fire. It fails with a null pointer if initialize has not run.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return m_callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * This is a non-static inner class, so each instance needs an enclosing FBUtils. The anonymous
	 * callbacks below supply one implicitly.
	 */
	public class AppFriend {
		public String id;
		public String name;
		public String picUrl;		
	}
	public interface GetFriendsCallback {
		void onSuccess(ArrayList<AppFriend> friends);
		void onError(String err);
	}
	
	/**
	 * Asks the SDK's my-friends request for id and name only. The picture URL is built locally
	 * from the id instead of being requested.
	 */
	public void getAppFriends(final GetFriendsCallback callback) {
		GraphRequest request = GraphRequest.newMyFriendsRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONArrayCallback() {
					@Override
					public void onCompleted(JSONArray objects, GraphResponse response) {
						if (response.getError() == null) {
							ArrayList<AppFriend> friends = new ArrayList<>();
							for (int i = 0; i < objects.length(); ++i) {
								try {
									JSONObject jo = (JSONObject) objects.get(i);
									AppFriend friend = new AppFriend();
									friend.id = jo.optString("id");
									friend.name = jo.optString("name");
									friend.picUrl = String.format(Config.FACEBOOK_PROFILEPIC_URL_FORMAT, friend.id);
									friends.add(friend);
								} catch (JSONException e) {
									// An entry that fails to parse is logged and skipped, not
									// reported. The list passed to onSuccess can therefore be
									// shorter than the response.
									e.printStackTrace();
								}
							}
							callback.onSuccess(friends);
						} else {
							Log.d(TAG, "getAppFriends-onCompleted err: " + response.getError().toString());
							callback.onError(response.getError().toString());
						}
					}
				});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	/**
	 * Unlike getAppFriends, one malformed entry or a missing "data" array fails the whole call
	 * through onError, and no partial list is delivered.
	 */
	public void getInvitableFriends(final GetFriendsCallback callback) {
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture.width(128)");

		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/invitable_friends",
				parameters,
				HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						if (response.getError() != null) {
							callback.onError(response.getError().toString());
						} else {
							ArrayList<AppFriend> friends = new ArrayList<>();
							JSONArray array;
							try {
								array = response.getJSONObject().getJSONArray("data");
								for (int i = 0; i < array.length(); ++i) {
									JSONObject jo = (JSONObject) array.get(i);
									AppFriend friend = new AppFriend();
									friend.id = jo.optString("id");
									friend.name = jo.optString("name");
									// The picture URL comes from the nested picture.data object
									// requested in "fields" above; an entry without it throws and
									// the callback gets the error.
									friend.picUrl = jo.getJSONObject("picture").getJSONObject("data").optString("url");
									friends.add(friend);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								callback.onError(e.toString());
								return;
							}
							callback.onSuccess(friends);
						}
					}
				});
		request.executeAsync();
	}
	
	public class MeInfo {
		public String id;
		public String name;
		public String token;
		public String picUrl;
	}
	public interface GetMeInfoCallback {
		void onSuccess(MeInfo meInfo);
		void onError(String err);
	}

	/**
	 * The token stored in MeInfo is read from the current access token when the response arrives,
	 * not when the request is sent.
	 */
	public void getMeInfo(final GetMeInfoCallback callback) {
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						if (response.getError() != null) {
							Log.d(TAG, "getMeInfo-onCompleted err: " + response.getError().toString());
							callback.onError(response.getError().toString());
						} else {
							MeInfo meInfo = new MeInfo();
							meInfo.id = object.optString("id");
							meInfo.name = object.optString("name");
							meInfo.token = AccessToken.getCurrentAccessToken().getToken();
							// The profile picture URL is made by putting the user id into
							// Config.FACEBOOK_PROFILEPIC_URL_FORMAT, the same way as for friends.
							meInfo.picUrl = String.format(Config.FACEBOOK_PROFILEPIC_URL_FORMAT, meInfo.id);
							callback.onSuccess(meInfo);
						}
					}
				});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name");
		request.setParameters(parameters);
		request.executeAsync();
	}

	public static void init() {

	}

	/**
	 * Static and uses the same token test as isLogin, so callers can use it before initialize has
	 * run.
	 */
	public static boolean hasFacebookCache() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && !accessToken.isExpired();
	}

	public interface Callback {
		void onSuccess();

		void onCancel();

		void onError(String err);
	}

	public interface Callback2 {
		void onSuccess();

		void onError(String err);
	}

	/**
	 * When a valid token already exists, onSuccess is called at once and no login UI appears.
	 * Otherwise the result callback is registered on the LoginManager through m_callbackManager
	 * before the login starts, so the result routed back through onActivityResult reaches it.
	 */
	public void login(final Callback callback) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null || accessToken.isExpired()) {
			LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					callback.onSuccess();
				}

				@Override
				public void onCancel() {
					callback.onCancel();
				}

				@Override
				public void onError(FacebookException e) {
					Log.d(TAG, "login-onError: " + e.toString());
					callback.onError(e.toString());
				}
			});

			// Asks only for read permissions for the profile and the friend list. These are what
			// getAppFriends needs.
			LoginManager.getInstance().logInWithReadPermissions(m_activity, Arrays.asList(
					"public_profile",
					"user_friends"
			));
		} else {
			callback.onSuccess();
		}
	}

	public void logout() {
		LoginManager.getInstance().logOut();
	}

	public boolean isLogin() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && !accessToken.isExpired();
	}

	/**
	 * Returns null both when there is no token and when the token has expired, so null means "not
	 * logged in".
	 */
	public String getUserId() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && !accessToken.isExpired() ? accessToken.getUserId() : null;
	}

	/**
	 * The callback is registered again on every call before the dialog is shown. The dialog's
	 * outcome arrives later through onActivityResult.
	 */
	public void sendAppRequest(String to, String title, String msg, String data, final Callback callback) {
		m_requestDialog.registerCallback(m_callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				callback.onSuccess();
			}

			@Override
			public void onCancel() {
				callback.onCancel();
			}

			@Override
			public void onError(FacebookException err) {
				callback.onError(err.toString());
			}
		});

		GameRequestContent.Builder builder = new GameRequestContent.Builder();

		// Null and empty strings are treated the same: the builder field stays unset instead of
		// being set to "". The same rule applies to title, message and data.
		if (to != null && !to.isEmpty()) {
			builder.setTo(to);
		}

		if (title != null && !title.isEmpty()) {
			builder.setTitle(title);
		}

		if (msg != null && !msg.isEmpty()) {
			builder.setMessage(msg);
		}

		if (data != null && !data.isEmpty()) {
			builder.setData(data);
		}

		m_requestDialog.show(builder.build());
	}

	/**
	 * The fields are package-private, so code outside this package gets the objects but cannot
	 * read their values.
	 */
	public class AppRequest {
		String id;
		String title;
		String message;
		String data;
		String from_id;
		String from_name;
		String from_icon;
	}

	public interface GetAppRequestsCallback {
		void onSuccess(ArrayList<AppRequest> requests);

		void onError(String err);
	}

	/**
	 * Each request must have a "from" object, because getJSONObject throws when it is missing. In
	 * that case the whole call fails through onError.
	 */
	public void getAppRequests(final GetAppRequestsCallback callback) {
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,title,message,data,from");

		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/apprequests",
				parameters,
				HttpMethod.GET,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						if (response.getError() != null) {
							callback.onError(response.getError().toString());
						} else {
							ArrayList<AppRequest> requests = new ArrayList<>();
							JSONArray array;
							try {
								array = response.getJSONObject().getJSONArray("data");
								for (int i = 0; i < array.length(); ++i) {
									JSONObject jo = (JSONObject) array.get(i);
									AppRequest appRequest = new AppRequest();
									appRequest.id = jo.optString("id");
									JSONObject jo_from = jo.getJSONObject("from");
									appRequest.from_id = jo_from.optString("id");
									appRequest.from_name = jo_from.optString("name");
									// The sender icon is built from the sender id with the shared
									// profile-picture format, not taken from the response.
									appRequest.from_icon = String.format(Config.FACEBOOK_PROFILEPIC_URL_FORMAT, appRequest.from_id);
									appRequest.title = jo.optString("title");
									appRequest.message = jo.optString("message");
									// optString gives "" for a missing key. Absent title, message
									// or data therefore show up as empty strings, not null.
									appRequest.data = jo.optString("data");
									requests.add(appRequest);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								callback.onError(e.toString());
								return;
							}
							callback.onSuccess(requests);
						}
					}
				});
		request.executeAsync();
	}

	/**
	 * The request id becomes the whole Graph path, so an id of "123" sends DELETE to "/123" with
	 * no parameters. Success carries no response data.
	 */
	public void deleteAppRequest(String id, final Callback2 callback) {
		GraphRequest request = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/" + id,
				null,
				HttpMethod.DELETE,
				new GraphRequest.Callback() {
					public void onCompleted(GraphResponse response) {
						if (response.getError() != null) {
							callback.onError(response.getError().toString());
						} else {
							callback.onSuccess();
						}
					}
				});
		request.executeAsync();
	}
}
