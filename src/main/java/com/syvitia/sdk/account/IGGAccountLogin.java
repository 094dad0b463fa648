package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.IGGService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The component which responsible for doing user login.
 * 
 */
public class IGGAccountLogin {

    /** Logcat tag. */
    public static final String TAG = "IGGLogin";

    /**
     * The expire time interval, in seconds, from current time. When a new IGG
     * session is going to be created, this value is one of the key factors
     */
    public static int ACCESS_KEY_EXPIRED_IN = 30 * 24 * 60 * 60;

    /**
     * It will try to restore user's last login session. If user have never
     * logined or session info has been cleared, user will be logined as guest
     * with device identifier. The completed listener will be invoked.
     * 
     * @param listener
     *            The listener to receive login completed callback
     */
    public void login(final LoginListener listener) {
        // The restored session replaces IGGAccountSession.currentSession before it is checked, so
        // callers see the stored state even when it turns out invalid.
        Log.i(TAG, "Attempt to restore session from local storage");
        final IGGAccountSession session = IGGAccountSession.restoreAsCurrent();

        // A session is valid only with a login type other than NONE and a non-empty access key.
        // Anything else falls through to a fresh guest login.
        if (session.isValid()) {

            Log.i(TAG, "Session fetched from local storage is valid:");
            session.dumpToLogCat();

            // verifyIfNeed may answer at once or only after a key login round trip. The listener
            // is therefore called from within that callback and not before this method returns.
            session.verifyIfNeed(new IGGAccountSession.IGGSessionListener() {

                @Override
                public void onSessionExpired(boolean local, boolean serverSide, IGGAccountSession data) {
                    // Either kind of expiry is reported as needing recovery. The stored session
                    // has already been overwritten with an empty guest record and currentSession
                    // cleared at that point.
                    if ((local) || (serverSide)) {
                        listener.onLocalSessionExpired(true, data);
                    } else {
                        listener.onLoginFinished(data);
                        // The last login time is recorded only after the listener has received the
                        // session.
                        IGGAppProfile.sharedInstance().updateLastLoginTime();
                    }
                }
            });
        } else {
            Log.i(TAG, "Session fetched from local storage is not valid. Trying to login as guest with device identifier");
            try {
                // Any exception raised while building or sending the guest request is reported as
                // a finished login with no session.
                this.loginAsGuest(new IGGDeviceGuest(), listener);
            } catch (Exception e) {
                listener.onLoginFinished(null);
            }
        }
    }

    /** 
     * Make a guest login request to server. 
     * If server's response indicates a successful login, then a new session
     * will be created and the listener will be invoked.
     * <p>
     * To do guest login, a valid {@link IGGGuest} object must be available.
     * </p>
     * 
     * @param guest
     *            A {@link IGGGuest} object used to identify a guest.
     * @param listener
     *            The listener to receive login completed callback
     */
    public void loginAsGuest(final IGGGuest guest, final LoginListener listener) {
        Log.i("GuestLoginOperation", "requestLogin");
        // Request fields for the guest login. m_key carries the current time in milliseconds, and
        // keep_time carries the session lifetime in seconds.
        final IGGLoginInfo logininfo = new IGGLoginInfo();
        try {
            logininfo.setM_guest(guest.getIdentifier());
        } catch (Exception e) {
            e.printStackTrace();
            listener.onLoginFinished(null);
            return;
        }

        // The expiry is computed before the request is sent, so the 30 days count from the request
        // and not from the server's reply.
        final String expireTime = getExpireTime();
        Log.i("GuestLoginOperation", "expireTime:" + expireTime);

        String timestamp = String.valueOf(System.currentTimeMillis());
        logininfo.setM_key(timestamp);
        logininfo.setKeep_time(ACCESS_KEY_EXPIRED_IN);
        logininfo.setM_game_id(IGGSDK.sharedInstance().getGameId());

        IGGLoginService.LoginOperationListener loginOperationListener = new IGGLoginService.LoginOperationListener() {

            @Override
            public void onLoginOperationFinished(IGGError error, Map<String, Object> loginResult) {
                // On a transport or server error, currentSession is cleared and the listener
                // receives null.
                if (error.isOccurred()) {
                    listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
                } else {
                    String login = (String) loginResult.get("login");
                    // The server signals success only by the string "1" in the login field. Any
                    // other value clears the session.
                    if (!login.equals("1")) {
                        listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
                    } else {
                        // quickCreate persists every field to local storage and returns a session
                        // freshly read back from it. hasbind is "1" when the guest is already
                        // bound to an account.
                        IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, loginResult.get("IggId").toString(), (String) loginResult.get("AccessKey"),
                        		((String)loginResult.get("hasbind")).equals("1"), expireTime);
                        listener.onLoginFinished(IGGAccountSession.currentSession);
                        IGGAppProfile.sharedInstance().updateLastLoginTime();
                    }
                }
            }
        };

        IGGLoginService loginService = new IGGLoginService();
        loginService.guestLogin(logininfo, loginOperationListener);

    }

    /**
     * Login to IGG system using a valid Google Account.
     * 
     * @param email
     *            User-specified Google account email.
     * @param currentActivity
     *            Activity which invoke this method. IGG SDK will query google
     *            account information through the specified activity.
     * @param listener
     *            The listener to receive login completed callback
     */
    public void loginWithGooglePlay(final String email, final Activity currentActivity, final LoginListener listener) {

        // The token must be fetched off the main thread, because GoogleAuthUtil.getToken blocks on
        // network and account access. onPostExecute then continues on the main thread.
        AsyncTask<Object, Integer, Object> getTokenTask = new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                String token = null;
                try {
                    Log.i("loginWithGooglePlay", email + "oauth2:" + "https://www.googleapis.com/auth/plus.me" + " "
                            + "https://www.googleapis.com/auth/userinfo.profile" + currentActivity.getApplicationContext());
                    // The scope string is "oauth2:" followed by the space-separated scopes.
                    token = GoogleAuthUtil.getToken(currentActivity.getApplicationContext(), email,
                            "oauth2:" + "https://www.googleapis.com/auth/plus.me" + " " + "https://www.googleapis.com/auth/userinfo.profile");
                    Log.i("loginWithGooglePlay", "get google play account token");
                    // The cached token is invalidated right after fetching. The next login then
                    // gets a fresh token from Google, while this one is still sent to the server
                    // below.
                    GoogleAuthUtil.invalidateToken(currentActivity.getApplicationContext(), token);
                    Log.i("loginWithGooglePlay", "GoogleAuthUtil.invalidateToken");
                } catch (GooglePlayServicesAvailabilityException gpa) {
                    Log.i("loginWithGooglePlay", "GooglePlayServicesAvailabilityException: " + gpa.getMessage());
                } catch (UserRecoverableAuthException e) {
                    // The user must grant consent first. The consent screen starts with request
                    // code REQUEST_CODE_RECOVER_FROM_AUTH_ERROR, the token stays null, and the
                    // listener receives null for this attempt.
                    currentActivity.startActivityForResult(e.getIntent(), IGGAccountBind.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                } catch (GoogleAuthException authEx) {
                    Log.i("loginWithGooglePlay", "GoogleAuthException: " + authEx.getMessage());
                } catch (IOException ex) {
                    Log.i("loginWithGooglePlay", "IOException: " + ex.getMessage());
                }
                // Null here means no token was obtained for any of the caught reasons.
                return token;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null) {
                    String token = (String) result;
                    final IGGLoginInfo loginInfo = new IGGLoginInfo();
                    loginInfo.setGoogle_plus_token(token);
                    // The device register id is sent as m_guest so the server can relate the
                    // Google login to this device.
                    loginInfo.setM_guest(IGGSDK.sharedInstance().getDeviceRegisterId());
                    loginInfo.setM_key(String.valueOf(System.currentTimeMillis()));
                    loginInfo.setM_game_id(IGGSDK.sharedInstance().getGameId());
                    loginInfo.setKeep_time(ACCESS_KEY_EXPIRED_IN);

                    // save the expireDate.
                    final String expireTime = getExpireTime();
                    try {
                        // If building or sending the request throws, the exception is only printed
                        // and the listener is not called.
                        new IGGLoginService().thirdAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {

                            @Override
                            public void onLoginOperationFinished(IGGError error, Map<String, Object> loginResult) {
                                if (error.isNone()) {
                                    String login = (String) loginResult.get("login");
                                    // Success is signalled only by the string "1" in the login
                                    // field.
                                    if (login.equals("1")) {
                                        Map<String, String> extraData = new HashMap<String, String>();
                                        extraData.put("email", email);
                                        // Google and IGG account sessions are always created with
                                        // hasBind set to true.
                                        IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY,
                                                (String) loginResult.get("IggId"), loginResult.get("AccessKey").toString(), true, expireTime);
                                        // The email is persisted as extra data under the session's
                                        // extra key prefix, so it can be read back later through
                                        // getExtra.
                                        IGGAccountSession.currentSession.setExtra(extraData);
                                        listener.onLoginFinished(IGGAccountSession.currentSession);
                                        IGGAppProfile.sharedInstance().updateLastLoginTime();
                                    } else {
                                        listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
                                    }
                                } else {
                                    listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession());
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    listener.onLoginFinished(null);
                }
            }

        };
        // No parameters are needed. The email and activity are captured by the task.
        getTokenTask.execute((Object) null);
    }

    /**
     * Do IGG account login.
     * 
     * @param username
     *            Your IGG account user name.
     * @param password
     *            Your IGG account password.
     * @param listener
     *            The callback upon login finished.
     */
    public void loginWithIGGAccount(final String username, final String password, final IGGLoginListener listener) {

        String API = IGGURLHelper.getCGIURL("/public/igg_login");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        param.put("m_name", username);
        param.put("m_pass", password);
        // m_keeptime is the lifetime in seconds, 30 * 24 * 60 * 60 = 2592000.
        param.put("m_keeptime", String.valueOf(ACCESS_KEY_EXPIRED_IN));

        final String expireTime = getExpireTime();
        new IGGService().CGIRequestForFlatStruct(API, param, new IGGService.CGIRequestListener() {

            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject resultJSONObject, String resultOriginalJSONString) {
                if (error.isNone()) {
                    try {
                        // Here login is read as an integer, unlike the guest and Google responses
                        // where it is compared as a string. A missing or non-numeric field goes to
                        // the catch below as B001.
                        int login = resultJSONObject.getInt("login");
                        if (login != 1) {
                            listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession(), "B001", 
                                    "The value of field login is not equal to integer 1, expected 0");
                        } else {

                            IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.IGG,
                                    resultJSONObject.get("iggid").toString(), (String) resultJSONObject.get("access_key"), true, expireTime);

                            listener.onLoginFinished(IGGAccountSession.currentSession, "0", "");
                            IGGAppProfile.sharedInstance().updateLastLoginTime();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession(), "B001", e.getMessage());
                    }
                } else {

                    // Failure codes passed to the listener: B101 for the two listed server codes,
                    // the server code itself as text for any other business error, and B000 when
                    // no server code is available.
                    String code = "";
                    String detail = "";

                    if (error.getType() == IGGError.Type.BUSINESS) {

                        // For business errors, userData is expected to be the server's JSON object
                        // carrying errCode.
                        JSONObject data = (JSONObject) error.userData;
                        try {
                            int errCode = data.getInt("errCode");
                            switch (errCode) {
                                case 100005: {
                                    code = "B101";
                                    break;
                                }

                                case 100006: {
                                    code = "B101";
                                    break;
                                }

                                default: {
                                    code = String.valueOf(errCode);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            code = "B000";
                            detail = "The errCode field is missing within the JSON object";
                            e.printStackTrace();
                            Log.e(TAG, detail);
                        }

                    } else {
                        code = "B000";
                        // The message of the wrapped exception is preferred; the additional
                        // description is used when there is none.
                        if (error.getOriginal() == null) {
                            detail = error.additionalDescription;
                        } else {
                            detail = error.getOriginal().getMessage();
                        }
                    }

                    listener.onLoginFinished(IGGAccountSession.invalidateCurrentSession(), code, detail);
                }
            }
        });

    }

    /**
     * It will create a new IGG account with specified user name {@code userName}
     * and password {@code password}. The newly created account will not be
     * used for login.
     * 
     * @param userName
     *            The user-specified user name of the new account.
     * @param password
     *            The user-specified password of the new account.
     * @param email
     *            The user-specified email address of the new account.
     * @param listener The completed listener. 
     */
    public void registerIGGAccount(final String userName, final String password, final String email, final IGGRegisterListener listener) {
        // Registration alone does not change the current session.
        this.registerIGGAccount(userName, password, email, false, listener);
    }

    /**
     * It will create a new IGG account with specified user name {@code userName}
     * and password {@code password}.
     * 
     * @param userName
     *            The user-specified user name of the new account.
     * @param password
     *            The user-specified password of the new account.
     * @param email
     *            The user-specified email address of the new account.
     * @param loginImmediate If this parameter is {@code true}, the newly creatd account
     * will be autometically be used for login once the operation is successful. Otherwise,
     * it just create the account and you should login using {@link #loginWithIGGAccount(String, String, IGGLoginListener)}
     * method after this method. 
     * @param listener The completed listener. 
     */
    public void registerIGGAccount(final String userName, final String password, final String email, final boolean loginImmediate,

    final IGGRegisterListener listener) {

        String API = IGGURLHelper.getCGIURL("/public/igg_register");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        param.put("m_name", userName);
        param.put("m_pass", password);
        // The same password is sent as the confirmation field m_pass2.
        param.put("m_pass2", password);
        param.put("email", email);
        param.put("m_keeptime", String.valueOf(ACCESS_KEY_EXPIRED_IN));

        final String expireTime = getExpireTime();
        new IGGService().CGIRequestForFlatStruct(API, param, new IGGService.CGIRequestListener() {

            @Override
            public void onCGIRequestFinished(IGGError error, JSONObject resultJSONObject, String resultOriginalJSONString) {
                if (error.isNone()) {
                    try {
                        int login = resultJSONObject.getInt("login");
                        if (login != 1) {
                            // On every failure, "0" is passed as the iggid.
                            listener.onRegisterFinished("0", "B001", 
                                    "The value of field login is not equal to integer 1, expected 0");
                        } else {
                            // Only with loginImmediate is the new account stored as the current
                            // session. The iggid is reported either way.
                            if (loginImmediate) {
                                IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.IGG,
                                        resultJSONObject.get("iggid").toString(), (String) resultJSONObject.get("access_key"), true, expireTime);
                            }

                            listener.onRegisterFinished(resultJSONObject.get("iggid").toString(), "0", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onRegisterFinished("0", "B001", e.getMessage());
                    }
                } else {

                    // Several server codes collapse to one SDK code: B101, B104, B103 and B102
                    // each cover the listed values. Unlisted codes pass through as their numeric
                    // text.
                    String code = "";
                    String detail = "";

                    if (error.getType() == IGGError.Type.BUSINESS) {

                        JSONObject data = (JSONObject) error.userData;
                        try {
                            int errCode = data.getInt("errCode");
                            switch (errCode) {
                                case 100002: {
                                    code = "B101";
                                    break;
                                }
                                    
                                case 100003: {
                                    code = "B101";
                                    break;
                                }
                                    
                                case 100011: {
                                    code = "B104";
                                    break;
                                }
                                    
                                case 100012: {
                                    code = "B104";
                                    break;
                                }
                                    
                                case 100013: {
                                    code = "B104";
                                    break;
                                }
                                
                                case 100008: {
                                    code = "B103";
                                    break;
                                }
                                    
                                case 100009: {
                                    code = "B103";
                                    break;
                                }

                                case 100005: {
                                    code = "B102";
                                    break;
                                }

                                default: {
                                    code = String.valueOf(errCode);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            code = "B000";
                            detail = "The errCode field is missing within the JSON object or some unexcepted error occured"
                                    + " during the reading process. Details: " + e.getMessage();
                            e.printStackTrace();
                            Log.e(TAG, detail);
                        }

                    } else {
                        code = "B000";
                        if (error.getOriginal() == null) {
                            detail = error.additionalDescription;
                        } else {
                            detail = error.getOriginal().getMessage();
                        }
                    }

                    listener.onRegisterFinished("0", code, detail);
                }
            }
        });
    }

    /**
     * Returns the local wall-clock time ACCESS_KEY_EXPIRED_IN seconds from now, formatted as
     * "yyyy-MM-dd HH:mm:ss". The 1000L forces long arithmetic, since 2592000 * 1000 = 2592000000
     * would overflow an int.
     */
    private String getExpireTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String newCreateTime = df.format(new Date().getTime() + ACCESS_KEY_EXPIRED_IN * 1000L);
        return newCreateTime;
    }

    /**
     * The listener which receives login completed callback. 
     */
    public interface LoginListener {

        /**  
         * Called when login process finished.
         * @param currentSession The current active session. If the value is null, 
         * it means user have not logined. Otherwise, it is the session the current login
         * process finally session.
         */
        public void onLoginFinished(IGGAccountSession currentSession);
        
        /**
         * Called when user have always logined, but the session is expired.
         * @param needRecovery A boolean value indicates if your application 
         * should take some mesaure to recorver the process. When this value 
         * is {@code true}, the login process is <b>canceled</b>.
         * @param currentSession The current active session.
         */
        public void onLocalSessionExpired(boolean needRecovery, IGGAccountSession currentSession);
    }

    /** IGG Login callback */
    public interface IGGLoginListener {

        /**
         * Called when login process finished.
         * 
         * @param currentSession
         *            The current active session. If the value is null, it means
         *            user have not logined. Otherwise, it is the session the
         *            current login process finally session.
         * @param errorCode Error code.
         * @param errorDescription Human readable error description.
         */
        public void onLoginFinished(IGGAccountSession currentSession, String errorCode, String errorDescription);
    }

    /**
     * We call it registering IGG account, but not pure registration. It can
     * change to the logined session once the registration is successful.
     */
    public interface IGGRegisterListener {
        public void onRegisterFinished(String iggid, String errorCode, String errorDetail);
    }
}
