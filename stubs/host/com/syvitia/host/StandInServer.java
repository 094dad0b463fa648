// Stand-in for the outside servers the code talks to: one HTTP server on 127.0.0.1 (ports 80 and
// 9000, and 443 over TLS) plays every host of stubs/hosts, answers by the Host header and the path
// from what earlier requests and the test controls left in its state, and keeps every request.
package com.syvitia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public final class StandInServer {
	/**
	 * The running server's control entry, kept in the system properties so that every class
	 * loader's copy of this class (one per Robolectric sandbox) reaches the same server and state.
	 */
	private static final String CONTROL = "com.syvitia.host.StandInServer.control";

	/** One request as it arrived. */
	public static final class Received {
		public final Map<String, String> query;
		/** The form fields (url-encoded or multipart) of the body. */
		public final Map<String, String> fields;
		/** The multipart part holding a file: its field name and file name (else null). */
		public final String fileField;
		public final String fileName;
		/** Whether it came over TLS. */
		public final boolean secure;

		@SuppressWarnings("unchecked")
		private Received(Object[] row) {
			query = (Map<String, String>) row[2];
			fields = (Map<String, String>) row[3];
			fileField = (String) row[4];
			fileName = (String) row[5];
			secure = (Boolean) row[6];
		}
	}

	/** Starts the server once per JVM; later calls (from any sandbox) do nothing. */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(CONTROL) != null) {
				return;
			}
			StandInServer server = new StandInServer();
			try {
				server.listen(80, null);
				server.listen(9000, null);
				server.listen(443, server.tls());
			} catch (Exception e) {
				throw new IllegalStateException("The stand-in server could not start", e);
			}
			System.getProperties().put(CONTROL, (BiFunction<String, Object[], Object>) server::control);
		}
	}

	/** Makes gameId known to the CGI server with its secret key (the key of the login signatures). */
	public static void registerGame(String gameId, String secretKey) {
		call("registerGame", gameId, secretKey);
	}

	/** Makes the server forget the access key. */
	public static void forgetKey(String key) {
		call("forgetKey", key);
	}

	/**
	 * Stores the app config name of gameId; the static config hosts serve it only when dynamicOnly
	 * is false, config-snd always.
	 */
	public static void putAppConfig(String gameId, String name, String content, boolean dynamicOnly) {
		call("putAppConfig", gameId, name, content, dynamicOnly);
	}

	/** Adds a payment item of gameId; prices is "USD:0.99|EUR:0.89|..." (the USD price must be in it). */
	public static void putGameItem(String gameId, int id, String title, int point, int freePoint, String prices) {
		call("putGameItem", gameId, id, title, point, freePoint, prices);
	}

	/** Sets the push message types of gameId. */
	public static void putMessageTypes(String gameId, String... types) {
		call("putMessageTypes", gameId, types);
	}

	/** Adds an app-install promotion of gameId. */
	public static void putPromotion(String gameId, int id, String title, int points, String pointName, String targetApp) {
		call("putPromotion", gameId, id, title, points, pointName, targetApp);
	}

	/** Stores a file that http://files.example/files/name serves. */
	public static void putFile(String name, byte[] bytes) {
		call("putFile", name, bytes);
	}

	/** The next times requests to host and path answer 500. */
	public static void failNext(String host, String path, int times) {
		call("failNext", host, path, times);
	}

	/** The next request to host and path answers 200 with body. */
	public static void replyNext(String host, String path, String body) {
		call("replyNext", host, path, body);
	}

	/** The requests received so far for host (without port) and path, oldest first. */
	public static List<Received> received(String host, String path) {
		List<Received> list = new ArrayList<Received>();
		for (Object row : (List<?>) call("received", host, path)) {
			list.add(new Received((Object[]) row));
		}
		return list;
	}

	/** Forgets the received requests and the pending failures and replies. */
	public static void clear() {
		call("clear");
	}

	@SuppressWarnings("unchecked")
	private static Object call(String name, Object... args) {
		start();
		return ((BiFunction<String, Object[], Object>) System.getProperties().get(CONTROL)).apply(name, args);
	}

	// ---- the server (lives in the class loader that started it) ----

	private final ExecutorService m_pool = Executors.newFixedThreadPool(8, r -> {
		Thread t = new Thread(r, "stand-in server");
		t.setDaemon(true);
		return t;
	});
	private final List<Object[]> m_received = new ArrayList<Object[]>();
	private final Map<String, Integer> m_failures = new HashMap<String, Integer>();
	private final Map<String, String> m_replies = new HashMap<String, String>();
	private final CgiServer m_cgi = new CgiServer();
	private final PushServer m_push = new PushServer();
	private final ConfigServer m_config = new ConfigServer();
	private final PaymentServer m_payment = new PaymentServer(m_cgi);
	private final PromotionServer m_promotion = new PromotionServer();
	private final CollectServer m_collect = new CollectServer();
	private final StorageServer m_storage = new StorageServer();

	private Object control(String name, Object[] a) {
		switch (name) {
		case "registerGame": m_cgi.registerGame((String) a[0], (String) a[1]); return null;
		case "forgetKey": m_cgi.forgetKey((String) a[0]); return null;
		case "putAppConfig": m_config.put((String) a[0], (String) a[1], (String) a[2], (Boolean) a[3]); return null;
		case "putGameItem": m_payment.putItem((String) a[0], (Integer) a[1], (String) a[2], (Integer) a[3], (Integer) a[4], (String) a[5]); return null;
		case "putMessageTypes": m_push.putTypes((String) a[0], (String[]) a[1]); return null;
		case "putPromotion": m_promotion.put((String) a[0], (Integer) a[1], (String) a[2], (Integer) a[3], (String) a[4], (String) a[5]); return null;
		case "putFile": m_storage.putFile((String) a[0], (byte[]) a[1]); return null;
		case "failNext": synchronized (m_failures) { m_failures.put(a[0] + " " + a[1], (Integer) a[2]); } return null;
		case "replyNext": synchronized (m_failures) { m_replies.put(a[0] + " " + a[1], (String) a[2]); } return null;
		case "received": return receivedRows((String) a[0], (String) a[1]);
		case "clear":
			synchronized (m_received) { m_received.clear(); }
			synchronized (m_failures) { m_failures.clear(); m_replies.clear(); }
			return null;
		default: throw new IllegalArgumentException(name);
		}
	}

	private List<Object[]> receivedRows(String host, String path) {
		List<Object[]> list = new ArrayList<Object[]>();
		synchronized (m_received) {
			for (Object[] row : m_received) {
				if (row[0].equals(host) && row[1].equals(path)) {
					list.add(row);
				}
			}
		}
		return list;
	}

	/** The TLS context of the promotion and crash report hosts, from the key store the JVM also trusts. */
	private SSLContext tls() throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore", "stubs/servers.jks");
		char[] password = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(path)) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private void listen(int port, SSLContext tls) throws IOException {
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		HttpServer server;
		if (tls == null) {
			server = HttpServer.create(address, 0);
		} else {
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			server = https;
		}
		server.createContext("/", this::serve);
		server.setExecutor(m_pool);
		server.start();
	}

	// ---- one exchange ----

	/** A request being answered; host and path are the ones routed on. */
	static final class Req {
		String host;
		String path;
		final Map<String, String> headers = new HashMap<String, String>();
		final Map<String, String> query = new LinkedHashMap<String, String>();
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		String fileField;
		String fileName;
		byte[] file;
		boolean secure;

		/** A body field, else a query parameter, else null. */
		String param(String name) {
			String value = fields.get(name);
			return value != null ? value : query.get(name);
		}
	}

	/** A reply: status, content type, body and extra headers. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		/** Sent chunked, with no Content-Length. */
		boolean chunked;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			Req r = new Req();
			for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
				r.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
			}
			r.host = r.headers.getOrDefault("host", "").replaceFirst(":\\d+$", "").toLowerCase();
			r.path = exchange.getRequestURI().getRawPath();
			r.secure = exchange instanceof HttpsExchange;
			if (exchange.getRequestURI().getRawQuery() != null) {
				parseForm(exchange.getRequestURI().getRawQuery(), r.query);
			}
			parseBody(r, exchange.getRequestBody().readAllBytes());
			Reply reply = answer(r);
			exchange.getResponseHeaders().add("Content-Type", reply.type);
			for (Map.Entry<String, String> header : reply.headers.entrySet()) {
				exchange.getResponseHeaders().add(header.getKey(), header.getValue());
			}
			exchange.sendResponseHeaders(reply.status, reply.chunked ? 0 : reply.body.length == 0 ? -1 : reply.body.length);
			exchange.getResponseBody().write(reply.body);
		} finally {
			exchange.close();
		}
	}

	private static void parseForm(String text, Map<String, String> into) {
		for (NameValuePair pair : URLEncodedUtils.parse(text, StandardCharsets.UTF_8)) {
			into.put(pair.getName(), pair.getValue());
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static void parseBody(Req r, byte[] body) {
		String type = r.headers.getOrDefault("content-type", "");
		if (type.startsWith("multipart/form-data")) {
			Matcher boundary = BOUNDARY.matcher(type);
			boundary.find();
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
				int split = part.indexOf("\r\n\r\n");
				if (part.startsWith("--") || split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				Matcher name = NAME.matcher(head);
				Matcher fileName = FILE_NAME.matcher(head);
				name.find();
				if (fileName.find()) {
					r.fileField = name.group(1);
					r.fileName = fileName.group(1);
					r.file = content;
				} else {
					r.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.fields);
		}
	}

	private Reply answer(Req r) {
		Object[] row = { r.host, r.path, new LinkedHashMap<String, String>(r.query),
				new LinkedHashMap<String, String>(r.fields), r.fileField, r.fileName, r.secure };
		synchronized (m_received) {
			m_received.add(row);
		}
		synchronized (m_failures) {
			Integer left = m_failures.get(r.host + " " + r.path);
			if (left != null && left > 0) {
				m_failures.put(r.host + " " + r.path, left - 1);
				return text(500, "server failure, " + (left - 1) + " more to come");
			}
			String body = m_replies.remove(r.host + " " + r.path);
			if (body != null) {
				return text(200, body);
			}
		}
		// The M176 platform's hosts answer as their publisher twins.
		if (r.host.equals("pay.m.partner.example")) {
			r.host = "pay-fb.publisher.example";
		} else if (r.host.endsWith(".m.partner.example")) {
			r.host = r.host.replace(".m.partner.example", ".publisher.example");
		}
		switch (r.host) {
		case "cgi.publisher.example": return m_cgi.handle(r);
		case "push.publisher.example":
		case "push.vendor.example": return m_push.handle(r);
		case "config.publisher.example":
		case "config-tw.publisher.example":
		case "config-sg.publisher.example":
		case "config-nl.publisher.example": return m_config.handle(r, false);
		case "config-snd.publisher.example": return m_config.handle(r, true);
		case "pay-fb.publisher.example": return m_payment.items(r);
		case "pay.gateway.example": return m_payment.callback(r);
		case "promotion-api.example": return m_promotion.handle(r);
		case "stats-a.example":
		case "stats-b.example":
		case "stats-c.example":
		case "stats-d.example":
		case "collect.example":
		case "crashlogs.example": return m_collect.handle(r);
		case "snd-storage.publisher.example":
		case "tw-storage.publisher.example":
		case "sg-storage.publisher.example":
		case "nl-storage.publisher.example":
		case "files.example": return m_storage.handle(r);
		default: return notFound(r);
		}
	}

	// ---- helpers for the services ----

	static Reply text(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** A JSON reply of a JSONObject or a list of them. */
	static Reply json(Object value) {
		return new Reply(200, "application/json; charset=utf-8", JSONObject.wrap(value).toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply notFound(Req r) {
		return text(404, "no " + r.path + " on " + r.host);
	}

	/** A JSON object of key, value, key, value, ... */
	static JSONObject obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(map);
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean empty(String value) {
		return value == null || value.isEmpty();
	}
}
