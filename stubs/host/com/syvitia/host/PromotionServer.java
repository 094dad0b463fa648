// Stand-in for the app-install promotion API (https://promotion-api.example/app-install/
// client-api.php): hands each user the first promotion of the game that the user has not ignored,
// from the promotions put into it, and keeps what users ignored.
package com.syvitia.host;

import static com.syvitia.host.StandInServer.empty;
import static com.syvitia.host.StandInServer.json;
import static com.syvitia.host.StandInServer.notFound;
import static com.syvitia.host.StandInServer.obj;

import com.syvitia.host.StandInServer.Reply;
import com.syvitia.host.StandInServer.Req;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class PromotionServer {
	/** The promotions of each game id, as fetch-promotion sends them. */
	private final Map<String, List<JSONObject>> m_promotions = new HashMap<String, List<JSONObject>>();
	/** "game id user id promotion id" of every promotion a user ignored. */
	private final Set<String> m_ignored = new HashSet<String>();

	synchronized void put(String gameId, int id, String title, int points, String pointName, String targetApp) {
		m_promotions.computeIfAbsent(gameId, g -> new ArrayList<JSONObject>()).add(obj(
				"id", id, "title", title, "content", "Install " + targetApp + " and get " + points + " " + pointName,
				"img", "http://files.example/files/promotion_" + id + ".png", "points", points, "point_name", pointName,
				"target_app_sign", targetApp, "click_url", "market://details?id=" + targetApp));
	}

	/** error 30001: no promotion left for the user; 30002: unknown promotion id; 30003: bad request. */
	synchronized Reply handle(Req r) {
		if (!r.path.equals("/app-install/client-api.php")) {
			return notFound(r);
		}
		String game = r.param("gid");
		String user = r.param("uid");
		if (empty(game) || empty(user)) {
			return error(30003, "gid and uid are needed");
		}
		List<JSONObject> promotions = m_promotions.getOrDefault(game, new ArrayList<JSONObject>());
		String action = String.valueOf(r.param("action"));
		if (action.equals("fetch-promotion")) {
			for (JSONObject promotion : promotions) {
				if (!m_ignored.contains(game + " " + user + " " + promotion.opt("id"))) {
					return json(obj("error", 0, "msg", "", "result", promotion));
				}
			}
			return error(30001, "no promotion for this user");
		}
		for (JSONObject promotion : promotions) {
			if (String.valueOf(promotion.opt("id")).equals(r.param("id"))) {
				if (action.equals("ignore")) {
					m_ignored.add(game + " " + user + " " + promotion.opt("id"));
				}
				return json(obj("error", 0, "msg", ""));
			}
		}
		return error(30002, "unknown promotion " + r.param("id"));
	}

	private static Reply error(int code, String message) {
		return json(obj("error", code, "msg", message));
	}
}
