package com.syvitia.sdk.incident;

import android.os.Build;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGIncidentCollector extends IGGService {

	protected static String TAG = "IGGIncidentCollector";

	/**
	 * IncidentListener Listener when saving incident.
	 * 
	 */
	public interface IncidentListener {

		/**
		 * Listener when saving incident.
		 * 
		 * @param success the status of the incident saving request.
		 * @param errorCode error code when saving occurring.
		 * @param errorMsg error message when saving occurring.
		 */
		void onFinished(boolean success, String errorCode, String errorMsg);

	}

	/**
	 * Save incident's infomation to the collect service, privacy security needs to be paid attention when using it.
	 * 
	 * @param incident incident to be saved.
	 * @param versionName version name.
	 * @param collector data center the incident is sent to.
	 * @param listener the listener when completed.
	 */
	public void saveIncident(IGGIncident incident, String versionName, IGGSDKConstant.IGGIDC collector, final IncidentListener listener) {
		// Fields are checked in the order title, note, type. The first empty one ends the call
		// with 101, 102 or 103, and no request is sent.
		String b_title = incident.getTitle();
		if (b_title == null || b_title.equals("")) {
			listener.onFinished(false, "101", "b_title is not null");
			return;
		}
		String b_note = incident.getDescription();
		if (b_note == null || b_note.equals("")) {
			listener.onFinished(false, "102", "b_note is not null");
			return;
		}
		String b_type = incident.getType();
		if (b_type == null || b_type.equals("")) {
			listener.onFinished(false, "103", "b_type is not null");
			return;
		}

		String url = "";
		// A null collector makes this switch throw NullPointerException. Values without a case
		// leave the URL empty.
		switch (collector) {

		case SND: {

			url = "http://stats-a.example/bugcollect.php";

			break;
		}
		case TW: {

			url = "http://stats-b.example/bugcollect.php";

			break;
		}
		case SG: {

			url = "http://stats-c.example/bugcollect.php";

			break;
		}
		case NL: {

			url = "http://stats-d.example/bugcollect.php";

			break;
		}
		default: {

			break;
		}

		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("g_id", IGGSDK.sharedInstance().getGameId());
		params.put("b_title", b_title);
		params.put("b_note", b_note);
		params.put("b_type", b_type);
		params.put("b_device_mode", Build.MODEL);
		if (versionName != null && !versionName.equals("")) {
			params.put("b_version_name", versionName);
		} else {
			// b_version_name is always sent, with an empty value when no version name is given.
			params.put("b_version_name", "");
		}
		String data = incident.getEncodedData();
		if (data != null) {
			params.put("b_info", data);
		}
		// Extra fields go in after the built-in ones, so an extra key such as b_title replaces the
		// checked value.
		HashMap<String, String> parameters = incident.getExtraFields();
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				params.put(key, parameters.get(key));
			}
		}
		// output type.
		params.put("return_format", "json");
		super.postRequest(url, params, new GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGError error, Integer httpCode, String body) {

				// Transport failures report 105 with whatever body came back.
				if (error.isOccurred()) {
					Log.w(TAG, "saveIncident request failed: " + body);
					listener.onFinished(false, "105", body);
					return;
				} else {
					try {
						JSONObject response = new JSONObject(body);
						// getString throws when error_code is absent. A reply without it, non-JSON
						// text included, therefore ends as 106 with an empty message.
						String errorCode = response.getString("error_code");
						// log data success.
						if (errorCode != null && errorCode.equals("1")) {
							// Only error_code "1" counts as success, and the listener then gets
							// "0".
							listener.onFinished(true, "0", body);
						} else {
							listener.onFinished(false, "106", body);
						}

					} catch (JSONException e) {

						e.printStackTrace();
						listener.onFinished(false, "106", "");
						return;
					}

				}
			}
		});

	}
}
