// Stand-in for the Facebook service's data: its users (id, name, token, friends, whether each uses
// the app) and the app requests between them. Seeded from stubs/facebook-users.json in the working
// directory, read on first use when present, or by calls to addUser and addAppRequest.
package com.facebook;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookStore {

	static class User {
		String id;
		String name;
		String token;
		boolean usesApp;
		List<String> friendIds;
	}

	static class AppRequest {
		String id;
		String fromId;
		String toId;
		String title;
		String message;
		String data;
	}

	private static final Map<String, User> s_users = new LinkedHashMap<String, User>();
	private static final List<AppRequest> s_requests = new ArrayList<AppRequest>();
	private static boolean s_loaded = false;
	private static int s_lastRequestId = 0;

	private FacebookStore() {
	}

	/** Adds (or replaces) a user; friendship goes both ways, so listing it on one side is enough. */
	public static void addUser(String id, String name, String token, boolean usesApp, String... friendIds) {
		load();
		User user = new User();
		user.id = id;
		user.name = name;
		user.token = token;
		user.usesApp = usesApp;
		user.friendIds = new ArrayList<String>(Arrays.asList(friendIds));
		s_users.put(id, user);
	}

	/** Adds an app request with the given id from one user to another. */
	public static void addAppRequest(String id, String fromId, String toId, String title, String message, String data) {
		load();
		AppRequest request = new AppRequest();
		request.id = id;
		request.fromId = fromId;
		request.toId = toId;
		request.title = title;
		request.message = message;
		request.data = data;
		s_requests.add(request);
	}

	/** Empties the store; the data file, when present, seeds it again on next use. */
	public static void reset() {
		s_users.clear();
		s_requests.clear();
		s_loaded = false;
		s_lastRequestId = 0;
	}

	/** The token of the user with that id, or null for an unknown user. */
	public static String getToken(String userId) {
		User user = load().get(userId);
		return user != null ? user.token : null;
	}

	static User userByToken(String token) {
		for (User user : load().values()) {
			if (user.token != null && user.token.equals(token)) {
				return user;
			}
		}
		return null;
	}

	static User user(String id) {
		return load().get(id);
	}

	/** Every other user who is a friend of the given one, in store order. */
	static List<User> friendsOf(User me) {
		List<User> friends = new ArrayList<User>();
		for (User user : load().values()) {
			if (user != me && (me.friendIds.contains(user.id) || user.friendIds.contains(me.id))) {
				friends.add(user);
			}
		}
		return friends;
	}

	static List<AppRequest> requestsTo(String userId) {
		load();
		List<AppRequest> requests = new ArrayList<AppRequest>();
		for (AppRequest request : s_requests) {
			if (request.toId.equals(userId)) {
				requests.add(request);
			}
		}
		return requests;
	}

	/** Removes the user's copy of the request; false when there is none. */
	static boolean removeRequest(String id, String toId) {
		load();
		boolean removed = false;
		Iterator<AppRequest> iter = s_requests.iterator();
		while (iter.hasNext()) {
			AppRequest request = iter.next();
			if (request.id.equals(id) && request.toId.equals(toId)) {
				iter.remove();
				removed = true;
			}
		}
		return removed;
	}

	/** A request id not used by any request in the store. */
	static String newRequestId() {
		load();
		String id;
		boolean used;
		do {
			id = String.valueOf(++s_lastRequestId);
			used = false;
			for (AppRequest request : s_requests) {
				used |= request.id.equals(id);
			}
		} while (used);
		return id;
	}

	private static Map<String, User> load() {
		if (s_loaded) {
			return s_users;
		}
		s_loaded = true;
		File file = new File(System.getProperty("user.dir"), "stubs/facebook-users.json");
		if (!file.isFile()) {
			return s_users;
		}
		try {
			JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			JSONArray users = root.optJSONArray("users");
			for (int i = 0; users != null && i < users.length(); ++i) {
				JSONObject jo = users.getJSONObject(i);
				JSONArray friends = jo.optJSONArray("friends");
				String[] friendIds = new String[friends != null ? friends.length() : 0];
				for (int j = 0; j < friendIds.length; ++j) {
					friendIds[j] = friends.getString(j);
				}
				addUser(jo.getString("id"), jo.getString("name"), jo.getString("token"), jo.optBoolean("uses_app"), friendIds);
			}
			JSONArray requests = root.optJSONArray("apprequests");
			for (int i = 0; requests != null && i < requests.length(); ++i) {
				JSONObject jo = requests.getJSONObject(i);
				addAppRequest(jo.getString("id"), jo.getString("from"), jo.getString("to"),
						jo.optString("title"), jo.optString("message"), jo.optString("data"));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
		return s_users;
	}
}
