// Stand-in for the publisher's storage nodes (snd-, tw-, sg- and nl-storage.publisher.example:
// push.php takes a battle record upload, pull.php sends it back) and for the file host of the
// game's downloads (files.example: /files/<name> serves a stored file, /stream/<name> serves it
// chunked, /redirect/<name> answers 302 to /files/<name>).
package com.syvitia.host;

import static com.syvitia.host.StandInServer.empty;
import static com.syvitia.host.StandInServer.notFound;
import static com.syvitia.host.StandInServer.text;

import com.syvitia.host.StandInServer.Reply;
import com.syvitia.host.StandInServer.Req;

import java.util.HashMap;
import java.util.Map;

final class StorageServer {
	/** The uploads by storage host, game id and file name. */
	private final Map<String, byte[]> m_uploads = new HashMap<String, byte[]>();
	private final Map<String, byte[]> m_files = new HashMap<String, byte[]>();

	synchronized void putFile(String name, byte[] bytes) {
		m_files.put(name, bytes);
	}

	synchronized Reply handle(Req r) {
		if (r.host.equals("files.example")) {
			if (r.path.startsWith("/redirect/")) {
				return text(302, "moved").header("Location", "/files/" + r.path.substring("/redirect/".length()));
			}
			String name = r.path.replaceFirst("^/(files|stream)/", "");
			byte[] file = name.equals(r.path) ? null : m_files.get(name);
			if (file == null) {
				return notFound(r);
			}
			Reply reply = new Reply(200, "application/octet-stream", file);
			reply.chunked = r.path.startsWith("/stream/");
			return reply;
		}
		String game = r.param("g_id");
		switch (r.path) {
		case "/push.php":
			if (empty(game) || r.file == null || empty(r.fileName)) {
				return text(200, game + ":startupload failed, g_id and a file are needed");
			}
			m_uploads.put(r.host + " " + game + " " + r.fileName, r.file);
			return text(200, game + ":startupload success");
		case "/pull.php": {
			byte[] upload = m_uploads.get(r.host + " " + game + " " + r.param("video"));
			return upload == null ? text(404, "no video " + r.param("video") + " of game " + game) : new Reply(200, "application/octet-stream", upload);
		}
		default:
			return notFound(r);
		}
	}
}
