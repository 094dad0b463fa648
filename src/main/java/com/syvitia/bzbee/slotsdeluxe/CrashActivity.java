/*
 * Captures the device log and uploads it as a crash report, then closes itself. onCreate shows a
 * progress dialog that cannot be cancelled and reads the device id, apk version and the "user_id"
 * extra on the UI thread. It then starts an AsyncTask that runs logcat in the background, reads
 * its output through readAllOf, and posts a form to Config.CRASH_REPORT_URL through NetTool. The
 * upload may succeed or throw IOException, but onPostExecute runs either way, dismissing the
 * dialog and finishing the activity.
 */
package com.syvitia.bzbee.slotsdeluxe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.syvitia.bzbee.slotsdeluxe.utils.DeviceUtil;
import com.syvitia.bzbee.slotsdeluxe.utils.NetTool;
import com.syvitia.bzbee.slotsdeluxe_de.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class CrashActivity extends Activity {
	public static final String TAG = "CrashActivity";

	/**
	 * Reads line by line and appends "\n" after every line, so "\r\n" endings are normalized and a
	 * non-empty result always ends with a newline; an empty stream returns "". Closing the reader
	 * also closes the stream passed in.
	 */
	public static String readAllOf(InputStream aStream) throws IOException {
		BufferedReader r = new BufferedReader(
				new InputStreamReader(aStream), 8096);
		StringBuilder total = new StringBuilder();
		String line;
		while ((line = r.readLine()) != null) {
			total.append(line);
			total.append("\n");
		}
		r.close();
		return total.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(R.string.crashtitle);
		this.setContentView(R.layout.layout_crash_activity);

		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(this.getString(R.string.getting_log));
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();

		// get the parameter
		final String deviceId = DeviceUtil.getDeviceId(this);
		final String apkVersion = DeviceUtil.getApkVersionName(this);
		// getExtras() must be non-null, so the launching intent has to carry at least one extra;
		// if "user_id" itself is missing, null is posted.
		final String userId = getIntent().getExtras().getString("user_id");

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			Process process;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// "-d" dumps the current buffer and exits, which lets readLine reach end of
					// stream instead of blocking; "threadtime" adds a timestamp and thread ids to
					// each line.
					process = Runtime.getRuntime().exec(
							new String[] {"logcat", "-d", "-v", "threadtime" });
					String log = readAllOf(process.getInputStream());
					// The process is destroyed only after its whole output has been read.
					process.destroy();

					// Build the param map
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("device_id", deviceId);
					paramMap.put("model", Build.MODEL);
					// Produces the API level as a plain decimal string, e.g. "28".
					paramMap.put("api_version", String.format("%d", Build.VERSION.SDK_INT));
					paramMap.put("system_version", Build.VERSION.RELEASE);
					paramMap.put("crash_log", "Crash Log:\n apk version: " + apkVersion + "\n\n" + log);
					paramMap.put("user_id", userId);

					// Submit the crash report
					NetTool.httpPost(Config.CRASH_REPORT_URL, paramMap);
				} catch (final IOException e) {
					// The report is not retried; control falls through to return null, so
					// onPostExecute still closes the activity after the toast is queued.
					e.printStackTrace();

					// Toasts must be shown from the UI thread.
					CrashActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CrashActivity.this, e.toString(), Toast.LENGTH_LONG).show();
						}
					});
				}
				return null;
			}

			@Override
			protected void onCancelled() {
				process.destroy();
			}

			@Override
			protected void onPostExecute(Void result) {
				// The dialog belongs to this activity, so it is dismissed before finish() tears
				// the activity down.
				progress.dismiss();

				// Close the activity.
				CrashActivity.this.finish();
			}
		};
		task.execute();
	}
}
