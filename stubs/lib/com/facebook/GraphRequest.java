// Stand-in for the Facebook SDK (sign-in service): a Graph API request, answered from the user
// store (FacebookStore) for the user whose token it carries.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers each request from FacebookStore for the user owning its token, not from the Graph API.
 * Paths other than /me, /me/friends, /me/invitable_friends, /me/apprequests (GET or POST) and
 * DELETE of a request id get an error.
 */
public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** Asks for the token owner's id and name; the callback gets the object, null on error. */
	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	/** Asks for the token owner's friends who use the app; the callback gets the list, null on error. */
	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, "/me/friends", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject object = response.getJSONObject();
				callback.onCompleted(object != null ? object.optJSONArray("data") : null, response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Answers on the main thread. */
	public void executeAsync() {
		// Posts the whole request, store lookup included, to the main looper, so it runs only when
		// that looper does. The SDK instead sends it on a background thread, returns a task and
		// calls back on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response;
				try {
					response = answer();
				} catch (JSONException e) {
					response = error(e.toString());
				}
				// A null callback throws here, though the SDK accepts requests without one.
				callback.onCompleted(response);
			}
		});
	}

	private GraphResponse answer() throws JSONException {
		if (accessToken == null) {
			return error("no access token");
		}
		if (accessToken.isExpired()) {
			return error("access token expired");
		}
		FacebookStore.User me = FacebookStore.userByToken(accessToken.getToken());
		if (me == null) {
			return error("unknown access token");
		}

		if (httpMethod == HttpMethod.GET && graphPath.equals("/me")) {
			return new GraphResponse(person(me), null);
		}
		if (httpMethod == HttpMethod.GET && (graphPath.equals("/me/friends") || graphPath.equals("/me/invitable_friends"))) {
			// Friends who use the app, or for invitable_friends the ones who do not yet.
			boolean usingApp = graphPath.equals("/me/friends");
			JSONArray data = new JSONArray();
			for (FacebookStore.User friend : FacebookStore.friendsOf(me)) {
				if (friend.usesApp == usingApp) {
					JSONObject jo = person(friend);
					if (!usingApp) {
						String url = String.format("http://graph.facebook.com/%s/picture?width=128&height=128", friend.id);
						jo.put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
					}
					data.put(jo);
				}
			}
			return new GraphResponse(new JSONObject().put("data", data), null);
		}
		if (httpMethod == HttpMethod.GET && graphPath.equals("/me/apprequests")) {
			JSONArray data = new JSONArray();
			for (FacebookStore.AppRequest request : FacebookStore.requestsTo(me.id)) {
				FacebookStore.User from = FacebookStore.user(request.fromId);
				JSONObject jo = new JSONObject();
				jo.put("id", request.id);
				jo.put("title", request.title);
				jo.put("message", request.message);
				jo.put("data", request.data);
				jo.put("from", new JSONObject().put("id", request.fromId).put("name", from != null ? from.name : ""));
				data.put(jo);
			}
			return new GraphResponse(new JSONObject().put("data", data), null);
		}
		if (httpMethod == HttpMethod.POST && graphPath.equals("/me/apprequests")) {
			// Sends one request from the token owner to each known user listed in "to" (ids
			// separated by commas).
			String to = parameters != null ? parameters.getString("to") : null;
			if (to == null || to.isEmpty()) {
				return error("no recipients");
			}
			String id = FacebookStore.newRequestId();
			JSONArray recipients = new JSONArray();
			for (String toId : to.split(",")) {
				toId = toId.trim();
				if (FacebookStore.user(toId) != null) {
					FacebookStore.addAppRequest(id, me.id, toId, parameters.getString("title"),
							parameters.getString("message"), parameters.getString("data"));
					recipients.put(toId);
				}
			}
			if (recipients.length() == 0) {
				return error("no known recipient in " + to);
			}
			return new GraphResponse(new JSONObject().put("request", id).put("to", recipients), null);
		}
		if (httpMethod == HttpMethod.DELETE && graphPath.startsWith("/")) {
			// Deletes the token owner's copy of the request with that id.
			String id = graphPath.substring(1);
			if (!FacebookStore.removeRequest(id, me.id)) {
				return error("no request " + id + " for user " + me.id);
			}
			return new GraphResponse(new JSONObject().put("success", true), null);
		}
		return error("unsupported request: " + httpMethod + " " + graphPath);
	}

	private static JSONObject person(FacebookStore.User user) throws JSONException {
		return new JSONObject().put("id", user.id).put("name", user.name);
	}

	private static GraphResponse error(String message) {
		return new GraphResponse(null, new FacebookRequestError(message));
	}
}
