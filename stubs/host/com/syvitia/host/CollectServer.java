// Stand-in for the data collection servers: the stats hosts (stats-a to stats-d: bugcollect.php,
// adlog.php, loginlog.php), collect.example/adlog.php and the crash report server
// (crashlogs.example/slot/logs/doSave.php); what arrived is kept with the received requests.
package com.syvitia.host;

import static com.syvitia.host.StandInServer.empty;
import static com.syvitia.host.StandInServer.json;
import static com.syvitia.host.StandInServer.notFound;
import static com.syvitia.host.StandInServer.obj;

import com.syvitia.host.StandInServer.Reply;
import com.syvitia.host.StandInServer.Req;

final class CollectServer {
	private int m_incidents;
	private int m_crashReports;

	synchronized Reply handle(Req r) {
		String path = (r.host.startsWith("stats-") ? "stats" : r.host) + r.path;
		switch (path) {
		case "stats/bugcollect.php": {
			String missing = missing(r, "g_id", "b_title", "b_note", "b_type", "b_device_mode");
			if (missing != null) {
				return json(obj("error_code", "0", "msg", missing + " is needed"));
			}
			return json(obj("error_code", "1", "msg", "", "id", ++m_incidents));
		}
		case "stats/adlog.php":
		case "collect.example/adlog.php":
			return log(r, "g_id", "userid", "channel");
		case "stats/loginlog.php":
			return log(r, "g_id", "userid", "from");
		case "crashlogs.example/slot/logs/doSave.php": {
			String missing = missing(r, "device_id", "crash_log");
			if (missing != null) {
				return json(obj("ret", 0, "msg", missing + " is needed"));
			}
			return json(obj("ret", 1, "msg", "", "id", ++m_crashReports));
		}
		default:
			return notFound(r);
		}
	}

	/** error_no 0 when every named parameter came, else 1. */
	private static Reply log(Req r, String... names) {
		String missing = missing(r, names);
		return json(obj("error_no", missing == null ? 0 : 1, "msg", missing == null ? "" : missing + " is needed"));
	}

	private static String missing(Req r, String... names) {
		for (String name : names) {
			if (empty(r.param(name))) {
				return name;
			}
		}
		return null;
	}
}
