/*
 * Client for a promotion HTTP API: it gathers device identifiers, fetches one showcase offer and
 * reports when the user closes or ignores it. initialize must run first: it stores the context,
 * reads the Android ID at once and looks up the advertising ID on a worker thread, passing the
 * result back through a Handler before calling the listener. Each request method builds its URL
 * with APIforAction and sends it through IGGService. Responses are JSON with an integer "error"
 * field, and results reach listeners as a string code plus a message.
 */
package com.syvitia.sdk.promotion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.promotion.listener.IGGInitializationListener;
import com.syvitia.sdk.promotion.listener.IGGShowcaseLoadingListener;
import com.syvitia.sdk.promotion.listener.IGGShowcaseOperationListener;
import com.syvitia.sdk.promotion.model.IGGPromotionReward;
import com.syvitia.sdk.promotion.model.IGGShowcase;
import com.syvitia.sdk.service.IGGService;
import com.syvitia.util.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGPromotionService {
	
	private static final String TAG = "IGGPromotionService";
	private String gameId;
	private String IGGId;
	/**
	 * Android ID from secure settings, or an empty string when reading it fails.
	 */
	private String androidId;
	/**
	 * Advertising ID; stays null until the lookup in initialize succeeds and its message is
	 * handled.
	 */
	private String adId;
	/**
	 * Set only by initialize and used by APIforAction for the MAC and IMEI lookups, so initialize
	 * must run before any request.
	 */
	private Context context;
	
	public IGGPromotionService(String gameId, String IGGId) {
		this.gameId = gameId;
		this.IGGId = IGGId;
	}
	
	/**
	 * Named static base for the anonymous handler in initialize; it adds no behavior of its own.
	 */
	private static class InitializationHandler extends Handler { }
	
	/**
	 * Must be called on a thread with a Looper, because the handler uses Handler's no-argument
	 * constructor; the listener then runs on that thread.
	 */
	public void initialize(final Context context, final IGGInitializationListener listener) {
		this.context = context;
		
		/* androidId */
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			// Falls back to an empty ID so requests still carry the aid parameter.
			androidId = "";
			Log.w(TAG, "Failed to get androidId");
			e.printStackTrace();
		}
		
		/* adId */
		final Handler handler = new InitializationHandler() {
			
			@Override
			public void handleMessage(Message msg) {
				// what 0 carries the advertising ID; what 1 signals failure and leaves adId
				// unchanged.
				if(msg.what == 0) {
					adId = (String)msg.obj;
				}
				// Runs for both outcomes, so initialization finishes even without an advertising
				// ID.
				listener.onInitializeFinished(IGGPromotionService.this);
			}
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Exception e = null;
				try {
					String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = adId;
					handler.sendMessage(msg);
				} catch(IllegalStateException ex) {
					e = ex;
				} catch (GooglePlayServicesRepairableException ex) {
					e = ex;
				} catch (IOException ex) {
					e = ex;
				} catch (GooglePlayServicesNotAvailableException ex) {
					e = ex;
				}
				
				// Each of the four caught failures sends what 1, so the listener is still called
				// once.
				if(e != null) {
					handler.sendEmptyMessage(1);
					Log.w(TAG, "failed to get adId");
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Codes passed on: B001 transport failure, 0 success, B101 for server error 30001, any other
	 * server error as its decimal string (30002 gives "30002"), and B000 when the JSON cannot be
	 * parsed.
	 */
	public void loadShowcase(final IGGShowcaseLoadingListener listener) {
		
		IGGService iggs = new IGGService();
		iggs.getRequest(APIforAction("fetch-promotion"), null, new IGGService.GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,
					String responseString) {
				if(error.isOccurred()) {
					listener.onShowcaseLoaded(null, "B001", error.getOriginal().getMessage());
				} else {
					try {
						JSONObject JSON = new JSONObject(responseString);
						int errorCode = JSON.getInt("error");
						// A missing result field throws JSONException and ends in B000, never in a
						// partial showcase.
						if(errorCode == 0) {
							JSONObject result = JSON.getJSONObject("result");
							
							IGGPromotionReward reward = new IGGPromotionReward();
							reward.setPointsAwarded(result.getInt("points"));
							reward.setRewardName(result.getString("point_name"));
							
							IGGShowcase showcase = new IGGShowcase();
							showcase.setId(result.getInt("id"));
							showcase.setTitle(result.getString("title"));
							showcase.setContent(result.getString("content"));
							showcase.setBannerImageURL(result.getString("img"));
							showcase.setReward(reward);
							showcase.setTargetApp(result.getString("target_app_sign"));
							showcase.setTargetURL(result.getString("click_url"));
							
							listener.onShowcaseLoaded(showcase, "0", "");
						} else {
							String localCode;
							switch(errorCode) {
							case 30001:
								localCode = "B101";
								break;
							default:
								localCode = String.valueOf(errorCode);
							}
							Log.w(TAG, responseString);
							// If msg is absent, getString throws and the code becomes B000 instead
							// of localCode.
							listener.onShowcaseLoaded(null, localCode, JSON.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onShowcaseLoaded(null, "B000", e.getMessage());
					}
				}
			}
		});
	}
	
	/**
	 * Sends action close for the showcase's id; showcase must be non-null, listener may be null.
	 * Codes: B001 transport failure, B002 any nonzero server error, 0 success, B000 bad JSON.
	 */
	public void onDismiss(IGGShowcase showcase, final IGGShowcaseOperationListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", String.valueOf(showcase.getId()));
		
		IGGService iggs = new IGGService();
		iggs.getRequest(APIforAction("close"), parameters, new IGGService.GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,
					String responseString) {
				if(error.isOccurred()) {
					if(listener != null)
						listener.onFinished("B001", error.getOriginal().getMessage());
				} else {
					try {
						JSONObject JSON = new JSONObject(responseString);
						if(JSON.getInt("error") != 0) {
							if(listener != null)
								listener.onFinished("B002", JSON.getString("msg"));
						} else {
							if(listener != null)
								listener.onFinished("0", "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(listener != null)
							listener.onFinished("B000", e.getMessage());
					}
				}
			}
		});
	}
	
	/**
	 * Same flow and codes as onDismiss; it differs only in sending action ignore.
	 */
	public void onDismissForever(IGGShowcase showcase, final IGGShowcaseOperationListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("id", String.valueOf(showcase.getId()));
		
		IGGService iggs = new IGGService();
		iggs.getRequest(APIforAction("ignore"), parameters, new IGGService.GeneralRequestListener() {
			
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode,
					String responseString) {
				if(error.isOccurred()) {
					if(listener != null)
						listener.onFinished("B001", error.getOriginal().getMessage());
				} else {
					try {
						JSONObject JSON = new JSONObject(responseString);
						if(JSON.getInt("error") != 0) {
							if(listener != null)
								listener.onFinished("B002", JSON.getString("msg"));
						} else {
							if(listener != null)
								listener.onFinished("0", "");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if(listener != null)
							listener.onFinished("B000", e.getMessage());
					}
				}
			}
		});
	}
	
	/**
	 * Eight parameters in fixed order, UTF-8 form-encoded, so action close yields a query ending
	 * in action=close&platform=android.
	 */
	private String APIforAction(String action) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("gid", this.gameId));
		parameters.add(new BasicNameValuePair("uid", this.IGGId));
		parameters.add(new BasicNameValuePair("aid", this.androidId));
		parameters.add(new BasicNameValuePair("adid", this.adId));
		parameters.add(new BasicNameValuePair("mac", DeviceUtil.getLocalMacAddress(this.context)));
		parameters.add(new BasicNameValuePair("imei", DeviceUtil.getIMEI(this.context)));
		parameters.add(new BasicNameValuePair("action", action));
		parameters.add(new BasicNameValuePair("platform", "android"));
		
		return String.format("%s?%s", "https://promotion-api.example/app-install/client-api.php", URLEncodedUtils.format(parameters, "UTF-8"));
	}
}
