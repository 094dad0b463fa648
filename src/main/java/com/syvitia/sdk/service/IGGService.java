package com.syvitia.sdk.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvitia.sdk.error.IGGError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP requests the SDK's services make. Every request runs on its own thread and its listener
 * is called on the main looper.
 *
 * Errors handed to the listeners: no reply (connection or I/O failure) is a SYSTEM error carrying
 * the IOException; a reply with status 400 or above is a REMOTE error carrying an IOException
 * "HTTP <status>", with the reply's text still handed on.
 */
public class IGGService {
	private static final String TAG = "IGGService";
	/**
	 * Applies to connecting and to each read separately, so a whole request can take longer than
	 * 10 s.
	 */
	private static final int TIMEOUT = 10 * 1000;

	public interface GeneralRequestListener {
		void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString);
	}

	public interface HeadersRequestListener {
		void onHeadersRequestFinished(IGGError error, Header[] headers, String responseString);
	}

	/**
	 * responseJSON is the reply's record when error is none, else null; responseRaw is the reply's
	 * text (null when there was no reply).
	 */
	public interface CGIRequestListener {
		void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw);
	}

	/**
	 * responseString is "success" and file the saved file when the body was saved; otherwise
	 * responseString is the server's text and file null.
	 */
	public interface DownloadRequestListener {
		void onDownloadRequestFinished(IGGError error, String responseString, File file);
	}

	/**
	 * GET with the parameters (may be null) added to the URL's query.
	 */
	public void getRequest(String url, HashMap<String, String> params, final GeneralRequestListener listener) {
		// A null params map leaves the URL unchanged.
		send("GET", withQuery(url, params), null, null, null, new ReplyListener() {
			@Override
			public void onReply(Reply reply) {
				listener.onGeneralRequestFinished(errorOf(reply), reply.statusCode, reply.body);
			}
		});
	}

	/**
	 * GET with the parameters (may be null) added to the URL's query; the listener also gets the
	 * reply's headers (null when there was no reply).
	 */
	public void getRequest(String url, HashMap<String, String> params, final HeadersRequestListener listener) {
		send("GET", withQuery(url, params), null, null, null, new ReplyListener() {
			@Override
			public void onReply(Reply reply) {
				listener.onHeadersRequestFinished(errorOf(reply), reply.headers, reply.body);
			}
		});
	}

	/**
	 * POST of the parameters (may be null) as an application/x-www-form-urlencoded body.
	 */
	public void postRequest(String url, HashMap<String, String> params, final GeneralRequestListener listener) {
		send("POST", url, "application/x-www-form-urlencoded", formBody(params), null, new ReplyListener() {
			@Override
			public void onReply(Reply reply) {
				listener.onGeneralRequestFinished(errorOf(reply), reply.statusCode, reply.body);
			}
		});
	}

	/**
	 * Posts as postRequest and reads the reply {"errCode":0,"result":[{record}]}: the listener gets
	 * the first record of result.
	 */
	public void CGIRequest(String url, HashMap<String, String> params, CGIRequestListener listener) {
		requestCGI(url, params, false, listener);
	}

	/**
	 * Posts as postRequest and reads the reply {"errCode":0,"result":{record}}: the listener gets
	 * result itself.
	 */
	public void CGIRequestForFlatStruct(String url, HashMap<String, String> params, CGIRequestListener listener) {
		requestCGI(url, params, true, listener);
	}

	/**
	 * GET of url; a reply with status below 400 has its body written to localFilePath. fileName
	 * only names the download in the log.
	 */
	public void DownloadFileRequest(String url, String fileName, String localFilePath, final DownloadRequestListener listener) {
		Log.i(TAG, "Download " + fileName + " to " + localFilePath);
		// The file is only created or overwritten on disk when exchange writes a reply with status
		// below 400 into it.
		final File file = new File(localFilePath);
		send("GET", url, null, null, file, new ReplyListener() {
			@Override
			public void onReply(Reply reply) {
				if (reply.exception != null) {
					listener.onDownloadRequestFinished(IGGError.systemError(reply.exception), null, null);
				} else if (reply.statusCode < 400) {
					listener.onDownloadRequestFinished(IGGError.NoneError(), "success", file);
				} else {
					listener.onDownloadRequestFinished(IGGError.NoneError(), reply.body, null);
				}
			}
		});
	}

	/**
	 * POST as multipart/form-data: one part per parameter, then the file's content in the part
	 * fieldName with the file name fileName.
	 */
	public void postFileRequest(String url, final String filePath, String fileName, String fieldName, HashMap<String, String> params, final GeneralRequestListener listener) {
		// The header and every delimiter must use this one value, or the server cannot split the
		// parts.
		final String boundary = "----IGGFormBoundary" + System.currentTimeMillis();
		StringBuilder head = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Each part is "--boundary", its header, a blank line, then the value and CRLF.
				head.append("--").append(boundary).append("\r\n");
				head.append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"\r\n\r\n");
				head.append(param.getValue()).append("\r\n");
			}
		}
		head.append("--").append(boundary).append("\r\n");
		head.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(fileName).append("\"\r\n");
		head.append("Content-Type: application/octet-stream\r\n\r\n");
		// Head and tail are encoded here, so the request thread only has to read the file.
		final byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
		// The leading CRLF ends the file's content; the trailing "--" marks the last delimiter.
		final byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);

		Body body = new Body() {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				out.write(headBytes);
				// The file is opened on the request thread. A missing file throws an IOException
				// there, and the listener gets it as a SYSTEM error.
				InputStream in = new FileInputStream(filePath);
				copy(in, out);
				in.close();
				out.write(tailBytes);
			}
		};
		send("POST", url, "multipart/form-data; boundary=" + boundary, body, null, new ReplyListener() {
			@Override
			public void onReply(Reply reply) {
				listener.onGeneralRequestFinished(errorOf(reply), reply.statusCode, reply.body);
			}
		});
	}

	/**
	 * errCode other than 0 gives a BUSINESS error whose userData is the reply's JSONObject; a reply
	 * that is not JSON or lacks errCode or the record gives a REMOTE error.
	 */
	private void requestCGI(String url, HashMap<String, String> params, final boolean flat, final CGIRequestListener listener) {
		postRequest(url, params, new GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode, String responseString) {
				// responseString is null here when there was no reply, else the server's text.
				if (error.isOccurred()) {
					listener.onCGIRequestFinished(error, null, responseString);
					return;
				}
				JSONObject reply;
				JSONObject record = null;
				try {
					reply = new JSONObject(responseString);
					// A missing errCode throws and becomes a REMOTE error. A non-zero errCode
					// leaves record null, which gives a BUSINESS error.
					if (reply.getInt("errCode") == 0) {
						// An empty result array makes getJSONObject(0) throw, so it also gives a
						// REMOTE error.
						record = flat ? reply.getJSONObject("result") : reply.getJSONArray("result").getJSONObject(0);
					}
				} catch (JSONException e) {
					Log.w(TAG, "Unreadable CGI reply: " + responseString);
					listener.onCGIRequestFinished(IGGError.remoteError(e), null, responseString);
					return;
				}
				if (record == null) {
					// reply is always assigned here, because the catch returns. optString gives ""
					// when the reply has no "error".
					listener.onCGIRequestFinished(IGGError.businessError(null, reply.optString("error"), reply), null, responseString);
				} else {
					listener.onCGIRequestFinished(IGGError.NoneError(), record, responseString);
				}
			}
		});
	}

	/** What one exchange gave: the exception when it failed, else the status, headers and text. */
	private static class Reply {
		/**
		 * Set when the exchange failed. statusCode may already be set too when the failure came
		 * while reading the body, so exception is always checked first.
		 */
		IOException exception;
		/**
		 * Always set when exception is null, so the unboxing comparisons against 400 cannot meet
		 * null.
		 */
		Integer statusCode;
		Header[] headers;
		/**
		 * Null when the body went to a download file.
		 */
		String body;
	}

	private interface ReplyListener {
		void onReply(Reply reply);
	}

	private interface Body {
		void writeTo(OutputStream out) throws IOException;
	}

	private static IGGError errorOf(Reply reply) {
		// This check must stay first; see Reply.exception.
		if (reply.exception != null) {
			return IGGError.systemError(reply.exception);
		}
		// Statuses below 400, 3xx included, count as no error.
		if (reply.statusCode >= 400) {
			return IGGError.remoteError(new IOException("HTTP " + reply.statusCode));
		}
		return IGGError.NoneError();
	}

	private static String withQuery(String url, HashMap<String, String> params) {
		if (params == null) {
			return url;
		}
		// A URL that already has a query gets the parameters after '&'. For example, "a?x=1" with
		// {y: "2"} gives "a?x=1&y=2".
		return url + (url.contains("?") ? "&" : "?") + encode(params);
	}

	private static Body formBody(HashMap<String, String> params) {
		// With null params the POST still goes out, with an empty body.
		final byte[] bytes = (params == null ? "" : encode(params)).getBytes(StandardCharsets.UTF_8);
		return new Body() {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				out.write(bytes);
			}
		};
	}

	private static String encode(HashMap<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The order of the parameters follows the HashMap's iteration and is not fixed.
		for (Map.Entry<String, String> param : params.entrySet()) {
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		// Form encoding in UTF-8; a space is written as '+', e.g. "x y" becomes "x+y".
		return URLEncodedUtils.format(pairs, "UTF-8");
	}

	/**
	 * Runs the exchange on a new thread and hands its reply to the listener on the main looper.
	 */
	private static void send(final String method, final String url, final String contentType, final Body body, final File target, final ReplyListener listener) {
		// Bound to the main looper, so callers may start a request from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each request gets its own thread. Nothing limits how many run at once, and nothing
		// cancels one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Reply reply = exchange(method, url, contentType, body, target);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onReply(reply);
					}
				});
			}
		}).start();
	}

	/**
	 * With a target file, a reply with status below 400 has its body written there instead of
	 * read as text.
	 */
	private static Reply exchange(String method, String url, String contentType, Body body, File target) {
		Log.i(TAG, method + " " + url);
		Reply reply = new Reply();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				// setDoOutput must come before getOutputStream. The body must be fully written and
				// closed before the reply is read.
				OutputStream out = connection.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			reply.statusCode = connection.getResponseCode();

			List<Header> headers = new ArrayList<Header>();
			for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
				// The status line comes under the null key.
				if (field.getKey() != null) {
					for (String value : field.getValue()) {
						headers.add(new BasicHeader(field.getKey(), value));
					}
				}
			}
			reply.headers = headers.toArray(new Header[headers.size()]);

			// getInputStream throws for a status of 400 or above, so the error stream is read
			// instead.
			InputStream in = reply.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			// An error reply is never written to the target; it is read as text, so the caller
			// sees the server's message.
			if (target != null && reply.statusCode < 400) {
				OutputStream out = new FileOutputStream(target);
				copy(in, out);
				out.close();
			} else {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				// A reply without a body has no error stream.
				if (in != null) {
					copy(in, text);
				}
				// Always decoded as UTF-8, whatever charset the reply declares.
				reply.body = new String(text.toByteArray(), StandardCharsets.UTF_8);
			}
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			Log.w(TAG, method + " " + url + " failed: " + e);
			reply.exception = e;
		} finally {
			if (connection != null) {
				// Runs on every path, including failures.
				connection.disconnect();
			}
		}
		return reply;
	}

	/**
	 * Closes neither stream; the callers do.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}
}
