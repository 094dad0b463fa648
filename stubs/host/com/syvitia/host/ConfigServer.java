// Stand-in for the publisher's app config hosts: the static addresses (config, config-tw, -sg, -nl)
// and the dynamic one (config-snd) serve /appconf/<game id>/<name>[.json|.xml] with the X-IGG-Id,
// X-IGG-Source and X-IGG-Updated-At headers, from the configs put into it.
package com.syvitia.host;

import static com.syvitia.host.StandInServer.text;

import com.syvitia.host.StandInServer.Reply;
import com.syvitia.host.StandInServer.Req;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ConfigServer {
	private static final Pattern PATH = Pattern.compile("/appconf/([^/]+)/([^/]+?)(\\.json|\\.xml)?");

	/** One stored config. */
	private static final class Config {
		int id;
		String content;
		String updatedAt;
		boolean dynamicOnly;
	}

	private final Map<String, Config> m_configs = new HashMap<String, Config>();

	synchronized void put(String gameId, String name, String content, boolean dynamicOnly) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Config config = new Config();
		config.id = m_configs.size() + 1;
		config.content = content;
		config.updatedAt = format.format(new Date());
		config.dynamicOnly = dynamicOnly;
		m_configs.put(gameId + "/" + name, config);
	}

	/** dynamic: the request came to the dynamic address, which holds every config. */
	synchronized Reply handle(Req r, boolean dynamic) {
		Matcher m = PATH.matcher(r.path);
		Config config = m.matches() ? m_configs.get(m.group(1) + "/" + m.group(2)) : null;
		if (config == null || (config.dynamicOnly && !dynamic)) {
			return text(404, "no config " + r.path + " on " + r.host);
		}
		String type = ".xml".equals(m.group(3)) ? "application/xml" : ".json".equals(m.group(3)) ? "application/json" : "text/plain";
		return new Reply(200, type + "; charset=utf-8", config.content.getBytes(StandardCharsets.UTF_8))
				.header("X-IGG-Id", String.valueOf(config.id))
				.header("X-IGG-Source", dynamic ? "rescue" : "remote")
				.header("X-IGG-Updated-At", config.updatedAt);
	}
}
