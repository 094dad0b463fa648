/*
 * Links the account in the current session to another account in one of three ways: an existing
 * iGG account, a newly created iGG account, or a Google account. The two iGG paths send the
 * session access key, the game id and the credentials as one CGI request, then report through
 * IGGBindListener with a short error code. The Google path fetches an OAuth token on a background
 * thread and hands it to handleThirdBind, which reports through BindListener and marks the session
 * as bound on success. IGGAccountSession.currentSession must be set before any call, because every
 * path reads its access key.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.IGGService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountBind {
    private static final String TAG = "IGGAccountBind";

    /**
     * iGG Account bind callback
     */
    public interface IGGBindListener {
        /**
         * On success errCode is null and errMsg is empty; on failure errCode is a B-code or the
         * server's numeric code as a string.
         */
        public void onBindFinished(boolean success, String errCode, String errMsg);
    };
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    /**
     * The request code of the Activity started when {@link GoogleAuthUtil#getToken} needs user recovery
     */
    public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    public static final int REQUEST_CODE_GOOGLEAUTHEXCEPTION = 1003;

    /**
     * Bind current account to an existing iGG account
     */
    public void bindToExistingAccount(String userName, String password, final IGGBindListener listener) {
        String API = IGGURLHelper.getCGIURL("/public/GuestBindParentAccountByKey");

        HashMap<String, String> parameters = new HashMap<String, String>();
        // The access key is read when the request is built, so a null session throws here before
        // anything is sent.
        parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        // The device model is sent only by this request, not by bindToNewAccount.
        parameters.put("m_device_type", Build.MODEL);
        parameters.put("m_name", userName);
        parameters.put("m_pass", password);

        new IGGService().CGIRequest(API, parameters, new IGGService.CGIRequestListener() {
            public void onCGIRequestFinished(IGGError error, JSONObject JSON, String rawResponse) {

                if (error.isNone()) {
                    listener.onBindFinished(true, null, "");
                } else {
                    String errorCode = "";
                    String errorMessage = "";

                    // For BUSINESS errors userData holds the server's JSON, and errCode is mapped
                    // to a short code while the message stays empty. For example, 100031 and
                    // 100032 both become B102, and an unlisted code such as 100050 passes through
                    // as "100050".
                    if (error.getType() == IGGError.Type.BUSINESS) {

                        JSONObject errorUserData = (JSONObject)error.userData;

                        try {
                            int errCode = errorUserData.getInt("errCode");

                            switch (errCode) {
                                case 100042:
                                    errorCode = "B101";
                                    break;

                                case 100031:
                                case 100032:
                                    errorCode = "B102";
                                    break;

                                case 100043:
                                    errorCode = "B201";
                                    break;

                                case 100045:
                                    errorCode = "B202";
                                    break;

                                default:
                                    errorCode = String.valueOf(errCode);
                                    break;
                            }

                        } catch (JSONException e) {
                            // If the JSON has no errCode, a fixed message is logged and returned
                            // with B000.
                            errorCode = "B000";
                            errorMessage = "The errCode field is missing within the JSON object";

                            e.printStackTrace();
                            Log.e(TAG, errorMessage);
                        }

                    } else {
                        // Any other error type gets B000, with the message of the wrapped
                        // exception, or additionalDescription when there is none.
                        errorCode = "B000";

                        if (error.getOriginal() == null) {
                            errorMessage = error.additionalDescription;

                        } else {
                            errorMessage = error.getOriginal().getMessage();
                        }
                    }

                    listener.onBindFinished(false, errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Bind current account to a new iGG account
     */
    public void bindToNewAccount(String userName, String password, String email, final IGGBindListener listener) {
        String API = IGGURLHelper.getCGIURL("/public/CreateIGGAccountByKey");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        parameters.put("m_name", userName);
        parameters.put("m_pass", password);
        // The same password fills both m_pass and m_pass2.
        parameters.put("m_pass2", password);
        parameters.put("email", email);

        new IGGService().CGIRequest(API, parameters, new IGGService.CGIRequestListener() {
            public void onCGIRequestFinished(IGGError error, JSONObject JSON, String rawResponse) {

                if (error.isNone()) {
                    listener.onBindFinished(true, null, "");
                } else {
                    String errorCode = "";
                    String errorMessage = "";

                    if (error.getType() == IGGError.Type.BUSINESS) {

                        JSONObject errorUserData = (JSONObject)error.userData;

                        try {
                            int errCode = errorUserData.getInt("errCode");

                            // The switch has only a default branch, so every business errCode is
                            // returned as its decimal string: 100043 becomes "100043" here, while
                            // bindToExistingAccount turns it into B201.
                            switch (errCode) {

                                default:
                                    errorCode = String.valueOf(errCode);
                                    break;
                            }

                        } catch (JSONException e) {
                            errorCode = "B000";
                            errorMessage = "The errCode field is missing within the JSON object";

                            e.printStackTrace();
                            Log.e(TAG, errorMessage);
                        }

                    } else {
                        errorCode = "B000";

                        if (error.getOriginal() == null) {
                            errorMessage = error.additionalDescription;

                        } else {
                            errorMessage = error.getOriginal().getMessage();
                        }

                        // Only this method logs the error type for non-business failures.
                        Log.d(TAG, "error type: " + error.getType().toString());
                    }

                    listener.onBindFinished(false, errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Bind current account to a Google Plus account
     */
    public void bindToGooglePlay(final String email, final Activity activity, final BindListener listener) {

        // getToken blocks, so it runs in doInBackground; onPostExecute then calls the listener on
        // the main thread.
        AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                // The scope string asks for the plus.me and userinfo.profile scopes in one token.
                String scope = "oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile";
                try {
                    String token = GoogleAuthUtil.getToken(IGGSDK.sharedInstance().getApplication(), email, scope);
                    // The token is cleared from the local cache right after it is fetched, so the
                    // next bind fetches a new one. The string is still returned and sent to the
                    // server.
                    GoogleAuthUtil.invalidateToken(IGGSDK.sharedInstance().getApplication(), token);
                    return token;
                } catch (GooglePlayServicesAvailabilityException e) {
                    e.printStackTrace();

                } catch (UserRecoverableAuthException e) {
                    e.printStackTrace();
                    // Starts the recovery screen with request code 1002; any result goes to the
                    // activity. This attempt still ends as a failure.
                    activity.startActivityForResult(e.getIntent(), REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                } catch (GoogleAuthException e) {
                    e.printStackTrace();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                String token = (String)result;
                if (token != null) {
                    // Only a non-null token reaches the server bind, tagged with the Google
                    // account type.
                    handleThirdBind(IGGAccountBindType.GOOGLE_PLAY, token, listener);

                } else {
                    listener.onBindFinished(false, false);
                }
            }
        };

        // The one-element argument array is not read by doInBackground.
        task.execute(new Object[1]);
    }

    /**
     * Bind current account to third party account
     */
    private void handleThirdBind(String bindAccountType, String thirdAccessKey, final BindListener listener) {
        IGGLoginService service = new IGGLoginService();
        // Sends the session access key, the account type string and the third-party token to the
        // login service.
        service.thirdAccountBind(IGGAccountSession.currentSession.getAccesskey(),
                bindAccountType, thirdAccessKey, new IGGLoginService.LoginOperationListener() {
                    public void onLoginOperationFinished(IGGError error, Map<String, Object> JSON) {
                        // A service or transport error reports failure without the second flag.
                        if (error.isOccurred ()) {
                            listener.onBindFinished(false, false);
                        } else {
                            // success is compared as the string "1", so the value must be a String
                            // or the cast throws.
                            if (((String) JSON.get("success")).equals("1")) {
                                // The session is marked bound before the listener runs, so the
                                // callback already sees the new state.
                                IGGAccountSession.currentSession.setHasBind(true);
                                listener.onBindFinished(true, false);
                            } else {
                                String errorCode = (String) JSON.get("errCode");
                                // errCode "10024" is the only case that sets the second flag to
                                // true; any other code gives (false, false).
                                if (errorCode.equals("10024")) {
                                    listener.onBindFinished(false, true);
                                } else {
                                    listener.onBindFinished(false, false);
                                }
                            }
                        }
                    }
                }
                );
    }

    /**
     * hasBindWithGoogle is true only for the 10024 reply; success implies it is false.
     */
    public interface BindListener {
        public void onBindFinished(boolean success, boolean hasBindWithGoogle);
    }

}
