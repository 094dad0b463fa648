/*
 * Talks to the device-registration server over HTTP. It can register, update and unregister a
 * device's push registration id, update the user's record, load the game's message types and
 * report a message's state. Each public method builds a parameter map or query string from its
 * arguments, the game id of IGGSDK.sharedInstance() and, where needed, the IGG id of
 * IGGAccountSession.currentSession. It then hands the request to the inherited postRequest or
 * getRequest. Results come back asynchronously through the listener passed in, so the SDK
 * instance, and the current session for calls that read it, must be set before calling.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGMobileDeviceService extends IGGService {
    protected static final String TAG = "IGGMobileDeviceService";
    /**
     * Message state strings for markMessage's messageState argument, which sends them unchanged as
     * q_status; only these three are defined here.
     */
    public static final String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";
    public static final String MESSAGE_STATE_ONLINE_ARRIVAL = "5";
    public static final String MESSAGE_STATE_OFFLINE_READ = "4";
    /**
     * Reports the outcome of registerDevice, unregisterDevice and updateRegisterDevice; the error
     * is the one from the request layer, passed on without the response body being checked.
     */
    public interface DeviceRegistrationListener {
        void onDeviceRegistrationFinished(IGGError error);
    }

    /**
     * success is true only when the response parses with errCode "0" and return.success "1". error
     * may show no failure while success is false, meaning the server answered but did not accept
     * the change.
     */
    public interface MessageMarkingListener {
        void onMessageMarkingFinished(IGGError error,boolean success);
    }

    /**
     * types is null on every failure and holds at least one entry on success.
     */
    public interface MessageTypesListener {
        void onMessageTypesLoadFinished(IGGError error, String[] types);
    }

    public interface UpdateUserListener {
        void onUpdateUserListenerFinished(IGGError error);
    }


    public interface DeviceListener {
        void onSuccessListener(String error, String msg);

    }

    /**
     * Sends the registration id stored in deviceInfo together with newRegisterId. The time zone
     * offset and upper-cased country code are read from the device at call time. d_status,
     * d_language and both mute fields are always sent as empty strings.
     */
    public void updateRegisterDevice(IGGMobileDeviceInfo deviceInfo, String newRegisterId,String status, final DeviceRegistrationListener listener) {
        String URL = IGGURLHelper.getDeviceRegisterAPI("/api/set_device.php");

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("d_regid", deviceInfo.getD_regid());
        params.put("g_id", IGGSDK.sharedInstance().getGameId().toString());
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        params.put("d_country", DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
        params.put("d_language","");
        params.put("new_regid", newRegisterId);
        params.put("d_status", "");

        params.put("d_mute_start", "");
        params.put("d_mute_end", "");
        super.postRequest(URL, params, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer responseCode, String responseString) {
                // Only the request-layer error is forwarded; responseCode and the body are not
                // read.
                listener.onDeviceRegistrationFinished(error);
            }
        });
    }

    /**
     * mtIds is sent as given under mt_ids, and last_login_time is the current time in milliseconds
     * since the epoch. IGGAccountSession.currentSession must be set, because its IGG id is read
     * here.
     */
    public void updateUser(String mtIds, final UpdateUserListener listener) {
        String URL = IGGURLHelper.getDeviceRegisterAPI("/api/set_user.php");

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("iggid", IGGAccountSession.currentSession.getIGGId());
        params.put("g_id", IGGSDK.sharedInstance().getGameId().toString());
        params.put("nickname", IGGSDK.sharedInstance().getGameId().toString());
        params.put("last_login_time", System.currentTimeMillis()+"");
        params.put("mt_ids", mtIds);


        super.postRequest(URL, params, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer responseCode, String responseString) {
                listener.onUpdateUserListenerFinished(error);
            }
        });
    }

    public void loadMessageTypes(final MessageTypesListener listener) {
        // The game id goes into the query string, so this GET passes no parameter map.
        String URL = String.format("%s?g_id=%s", IGGURLHelper.getDeviceRegisterAPI("/api/get_msg_type.php"), IGGSDK.sharedInstance().getGameId());

        super.getRequest(URL, null, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer responseCode, String responseString) {
               // The last 32 characters of the response are cut off before parsing, so only the
               // part before them is read as JSON. No response, or one shorter than 32 characters,
               // ends with null types.
               if (responseString == null || responseString.length() < 32) {
                   // If the request layer reported an error, that error is passed on; otherwise a
                   // business error with no cause reports the unusable response.
                   listener.onMessageTypesLoadFinished(error.isOccurred() ? error : IGGError.businessError(null), null);
                   return;
               }
               // For example, a 40-character response keeps its first 8 characters, and only that
               // part is parsed below.
               String rawJSON = responseString.substring(0, responseString.length() - 32);
                try {
                    JSONObject responseObject = new JSONObject(rawJSON);

                    // getString throws if errCode is missing, which ends in the JSONException
                    // branch; any value other than "0" gives a business error.
                    String errCode = responseObject.getString("errCode");
                    if (errCode != null && errCode.equals("0")) {
                        JSONObject result = responseObject.getJSONObject("result");
                        JSONObject returnObject = result.getJSONObject("return");
                        String res = returnObject.getString("success");
                        if (res != null && res.equals("1")) {
                            // An empty types array counts as a failure, not an empty result. For
                            // example, types ["a","b"] yields a two-element array in the same
                            // order.
                            JSONArray jsonArray = returnObject.getJSONArray("types");
                            if (jsonArray != null && jsonArray.length() != 0) {
                                int len = jsonArray.length();
                                String[] typesArray = new String[len];
                                for (int i = 0; i < len; i++) {
                                    typesArray[i] = jsonArray.getString(i);
                                }
                                // The request-layer error object is passed along with the types,
                                // so callers should check both.
                                listener.onMessageTypesLoadFinished(error, typesArray);

                                return;
                            } else {
                                listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
                            }
                        } else {
                            listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
                        }
                    } else {
                        listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
                    }
                } catch (JSONException e) {
                    // Missing keys or malformed JSON end here, with the parse exception as the
                    // cause and null types.
                    listener.onMessageTypesLoadFinished(IGGError.businessError(e), null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers regId for the current IGG id and game. Each value is logged before it is put, so
     * lookups such as the country code, IMEI and wifi MAC address run twice.
     */
    public void registerDevice(String regId, final DeviceRegistrationListener listener) {
        String URL = IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php");

        HashMap<String, String> params = new HashMap<String, String>();

        // d_type is a fixed value sent on every registration.
        params.put("d_type", "3");
        Log.i(TAG, "iggid value:"+IGGAccountSession.currentSession.getIGGId());
        params.put("iggid", IGGAccountSession.currentSession.getIGGId());
        Log.i(TAG, "g_id value:"+IGGSDK.sharedInstance().getGameId());
        params.put("g_id", IGGSDK.sharedInstance().getGameId().toString());
        Log.i(TAG, "d_regid value:"+regId);
        params.put("d_regid", regId);
        Log.i(TAG, "tz_timezone value:"+DeviceUtil.getTimeZoneOffset());
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        Log.i(TAG, "d_country value:"+DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
        params.put("d_country", DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
        // This check only logs; the request is still built and sent.
        if(IGGSDK.sharedInstance().getApplication()==null)
        {
            Log.e(TAG, "IGGSDK.sharedInstance().getApplication() value: null "  );
        }
        Log.i(TAG, "nickname value:"+IGGAccountSession.currentSession.getIGGId());
        params.put("nickname", IGGAccountSession.currentSession.getIGGId());
        Log.i(TAG, "getIMEI value:"+DeviceUtil.getIMEI(IGGSDK.sharedInstance().getApplication()));
        params.put("getIMEI",DeviceUtil.getIMEI(IGGSDK.sharedInstance().getApplication()));
        Log.i(TAG, "d_wifi_address value:"+DeviceUtil.getLocalMacAddress(IGGSDK.sharedInstance().getApplication()));
        params.put("d_wifi_address",DeviceUtil.getLocalMacAddress(IGGSDK.sharedInstance().getApplication()));

        super.postRequest(URL, params, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer responseCode, String responseString) {
                listener.onDeviceRegistrationFinished(error);
            }
        });
    }

    /**
     * Needs only the game id and regId, and reads no session value.
     */
    public void unregisterDevice(String regId, final DeviceRegistrationListener listener) {
        String URL = IGGURLHelper.getDeviceRegisterAPI("/api/unregister_device.php");

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("g_id", IGGSDK.sharedInstance().getGameId());
        params.put("d_regid", regId);

        super.postRequest(URL, params, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer responseCode, String responseString) {
                listener.onDeviceRegistrationFinished(error);
            }
        });
    }
    /**
     * Sends messageId as qid and messageState as q_status; the MESSAGE_STATE constants list the
     * defined states.
     */
    public void markMessage(String messageId, String messageState, final MessageMarkingListener listener) {
        String URL = IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");
        Log.i(TAG, String.format("Mark state of message %s with %s",messageId,messageState));
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("qid", messageId);
        params.put("q_status", messageState);
        super.postRequest(URL, params, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer responseCode, String responseString) {
                try {
                    Log.i(TAG, "===================="+responseString);
                    // A null or non-JSON response is caught below and reported as failed.
                    JSONObject responseObject = new JSONObject(responseString);
                    String errCode = responseObject.getString("errCode");
                    // Success needs errCode "0" and result.return.success "1". Any other value
                    // reports false, with the request-layer error passed unchanged.
                    if (errCode.equals("0")) {
                        JSONObject result = responseObject.getJSONObject("result");
                        JSONObject returnObject = result.getJSONObject("return");
                        if (returnObject.getString("success").equals("1")) {
                            listener.onMessageMarkingFinished(error, true);

                        } else {
                            listener.onMessageMarkingFinished(error, false);
                        }
                    } else {
                        listener.onMessageMarkingFinished(error, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A request-layer error takes precedence; otherwise the exception is wrapped
                    // as a business error, so the caller sees a failure.
                    listener.onMessageMarkingFinished(error.isOccurred() ? error : IGGError.businessError(e), false);
                }

            }
        });
    }


}
