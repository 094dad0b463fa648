// Stand-in for the push servers: the publisher's device API (push.publisher.example/api/...:
// devices, users, message types, message states) and the push vendor's device registration
// (push.vendor.example/api/register_device.php); devices and message states are kept in memory.
package com.syvitia.host;

import static com.syvitia.host.StandInServer.empty;
import static com.syvitia.host.StandInServer.json;
import static com.syvitia.host.StandInServer.md5;
import static com.syvitia.host.StandInServer.notFound;
import static com.syvitia.host.StandInServer.obj;
import static com.syvitia.host.StandInServer.text;

import com.syvitia.host.StandInServer.Reply;
import com.syvitia.host.StandInServer.Req;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PushServer {
	/** The registered devices by host, game id and registration id, with their fields. */
	private final Map<String, Map<String, String>> m_devices = new HashMap<String, Map<String, String>>();
	private final Map<String, List<String>> m_types = new HashMap<String, List<String>>();

	synchronized void putTypes(String gameId, String[] types) {
		m_types.put(gameId, Arrays.asList(types));
	}

	synchronized Reply handle(Req r) {
		if (r.host.equals("push.vendor.example") && !r.path.equals("/api/register_device.php")) {
			return notFound(r);
		}
		String device = r.host + " " + r.param("g_id") + " " + r.param("d_regid");
		switch (r.path) {
		case "/api/register_device.php":
			if (empty(r.param("g_id")) || empty(r.param("d_regid")) || empty(r.param("iggid"))) {
				return error(1, "g_id, d_regid and iggid are needed");
			}
			m_devices.put(device, new LinkedHashMap<String, String>(r.fields));
			return done();
		case "/api/unregister_device.php":
			if (m_devices.remove(device) == null) {
				return error(2, "unknown device");
			}
			return done();
		case "/api/set_device.php": {
			Map<String, String> fields = m_devices.remove(device);
			if (fields == null || empty(r.param("new_regid"))) {
				return error(2, "unknown device or no new_regid");
			}
			fields.putAll(r.fields);
			fields.put("d_regid", fields.remove("new_regid"));
			m_devices.put(r.host + " " + r.param("g_id") + " " + fields.get("d_regid"), fields);
			return done();
		}
		case "/api/set_user.php":
			if (empty(r.param("g_id")) || empty(r.param("iggid"))) {
				return error(1, "g_id and iggid are needed");
			}
			return done();
		case "/api/get_msg_type.php": {
			// The reply is the JSON followed by its MD5 (32 characters).
			String body;
			if (empty(r.param("g_id"))) {
				body = obj("errCode", 1, "error", "g_id is needed").toString();
			} else {
				List<String> types = m_types.getOrDefault(r.param("g_id"), Arrays.<String>asList());
				body = obj("errCode", 0, "result", obj("return", obj("success", types.isEmpty() ? "0" : "1", "types", types))).toString();
			}
			return text(200, body + md5(body));
		}
		case "/api/set_msg_opened.php": {
			String state = r.param("q_status");
			if (empty(r.param("qid"))) {
				return error(1, "qid is needed");
			}
			if (!Arrays.asList("2", "4", "5").contains(state)) {
				return error(3, "q_status must be 2, 4 or 5");
			}
			return done();
		}
		default:
			return notFound(r);
		}
	}

	private static Reply done() {
		return json(obj("errCode", 0, "result", obj("return", obj("success", "1"))));
	}

	private static Reply error(int code, String text) {
		return json(obj("errCode", code, "error", text));
	}
}
