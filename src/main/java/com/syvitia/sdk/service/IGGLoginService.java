/*
 * Account operations against the CGI backend. Each method builds a URL or a parameter map, sends
 * it through the inherited CGIRequest or CGIRequestForFlatStruct, and turns the JSON reply into a
 * string-keyed map, or a boolean, for the listener. A request error is passed through with a null
 * map, and a missing JSON field becomes IGGError.businessError with a null map. thirdAccountBind
 * differs: it always reports NoneError and puts the outcome into the map.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.MD5;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGLoginService extends IGGService {

	protected static String TAG="IGGLoginService";

	public interface LoginOperationListener {
		 public void onLoginOperationFinished(IGGError error,Map<String, Object> map);
	}
	
	public interface BindStateListener {
		 public void onBindStateFinished(IGGError error,boolean is_bound);
	}

    /** json version of access_key */
	public static String	 ACCESS_KEY_VERSION="1.1";
	
	/**
	 * guest login
	 * @param logininfo
	 * @param listener
	 */
	public  void guestLogin(IGGLoginInfo logininfo, final LoginOperationListener listener) {
        int keep_time=logininfo.getKeep_time();
		String m_guest=logininfo.getM_guest();
		String m_key=logininfo.getM_key();
		String m_device_type=logininfo.getM_device_type();

        // The signature is the concatenation of guest id, SDK secret key and m_key with no
        // separator, hashed with MD5 and lowercased with Locale.US so the hex text does not depend
        // on the device locale. For example, guest "abc" and key "xyz" hash "abc" + secret +
        // "xyz".
        String translation=m_guest+IGGSDK.sharedInstance().getSecretKey()+m_key;

        String  m_data=new  MD5().getMD5ofStr(translation).toLowerCase(Locale.US);
		String URL = IGGURLHelper.getCGIURL("/public/guest_user_login_igg");
		// Values are concatenated into the query as they are, so they must not contain characters
		// that need URL encoding.
		URL +="?m_guest="+m_guest+"&m_key="+m_key+"&m_data="+m_data
			+"&m_device_type="+m_device_type+"&keep_time="+keep_time+"&m_game_id="+IGGSDK.sharedInstance().getGameId();

		super.CGIRequest(URL, null, new CGIRequestListener() {

			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON,String responseRaw) {
				if(error.isOccurred()){
					Log.w(TAG, "guestLogin request failed: "+responseRaw);
					listener.onLoginOperationFinished(error, null);
				}else{
					Map<String, Object> map = new HashMap<String, Object>();
				
					try {
						// Response keys are renamed for callers: iggid becomes IggId and
						// access_key becomes AccessKey. All values stay strings, including
						// hasbind. If any one field is missing, the whole map is dropped.
						map.put("IggId", responseJSON.getString("iggid"));
						map.put("login", responseJSON.getString("login"));
						map.put("AccessKey", responseJSON.getString("access_key"));
						map.put("platformUid", responseJSON.getString("platformUid"));
						map.put("hasbind", responseJSON.getString("hasbind"));
					} catch (JSONException e) {
						Log.w(TAG, "guestLogin JSONException: "+e.getMessage());
						listener.onLoginOperationFinished(IGGError.businessError(e), null);
						e.printStackTrace();
						// Returning here stops the listener from being called a second time with a
						// partial map.
						return;
					}
					listener.onLoginOperationFinished(error, map);
				}
			}
			
		});
	}

	/**
	 *查询是否存在绑定帐号
	 */
	public void getBindState(String IGGId,final BindStateListener listener) {

		String URL = IGGURLHelper.getCGIURL("/iggaccount/CheckHasBind");
		URL += "?m_id=" + IGGId + "&m_game_id=" + IGGSDK.sharedInstance().getGameId();
		super.CGIRequest(URL, null, new CGIRequestListener() {

			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON,
												String responseRaw) {
				if (error.isOccurred()){
					Log.w(TAG, "getBindState request failed: " + responseRaw);
					listener.onBindStateFinished(error,false);
				}else{
					try {
						// Only the exact string "1" counts as bound; any other value gives false
						// with no error. Request and parse failures also report false, together
						// with the error.
						listener.onBindStateFinished(error,responseJSON.getString("return").equals("1")?true:false);
					} catch (JSONException e) {
						Log.w(TAG, "getBindState JSONException: " + e.getMessage());
						listener.onBindStateFinished(IGGError.businessError(e),false);
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 *access_key login
	 *
	 * @param  signedKey
	 * @param listener
	 */
    public  void keyLogin(String signedKey,final LoginOperationListener listener) {
		String URL = IGGURLHelper.getCGIURL("/public/get_iggid_by_key");
		URL +="?signed_key="+signedKey+"&version="+ACCESS_KEY_VERSION;

		super.CGIRequestForFlatStruct(URL, null, new CGIRequestListener() {

			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON,
												String responseRaw) {
				if(error.isOccurred()){
					Log.w(TAG, "keyLogin request failed: "+responseRaw);
					listener.onLoginOperationFinished(error, null);
				}else{
					Map<String, Object> map = new HashMap<String, Object>();

					try {
						// Here keep_time comes back from the server as a string, unlike the int
						// that guestLogin sends.
						String iggid= responseJSON.getString("iggid");
						Log.e(TAG, "iggid:"+iggid);
						String login_type=responseJSON.getString("login_type");
						String platformUid=responseJSON.getString("platformUid");
						String keep_time=responseJSON.getString("keep_time");
						Log.e(TAG, "keep_time:"+keep_time);
						map.put("IggId", iggid);
						map.put("login_type", login_type);
						map.put("platformUid", platformUid);
                        map.put("keep_time", keep_time);
						// AccessKey is the signedKey passed in, not a value read from the
						// response.
						map.put("AccessKey", signedKey);
						map.put("hasbind", responseJSON.getString("hasbind"));
						listener.onLoginOperationFinished(error, map);
					} catch (JSONException e) {
						Log.w(TAG, "keyLogin JSONException: "+e.getMessage());
						listener.onLoginOperationFinished(IGGError.businessError(e), null);
						e.printStackTrace();
					}
				}
			}
			
		});
	}


	/**Bind access_key  to GuestUser.
	 *
	 * @param accessKey
	 * @param thirdType third party login type
	 * @param thirdAccessKey third party access_key
	 */
	public void thirdAccountBind(String accessKey, String thirdType, String thirdAccessKey, final LoginOperationListener listener){
		// These values are sent as a parameter map rather than appended to the URL.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", accessKey);
		parameters.put("s_type", thirdType);
		parameters.put("3rd_access_key", thirdAccessKey);
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());

		super.CGIRequest(IGGURLHelper.getCGIURL("/public/GuestBind3rdByKey"), parameters, new CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				// On a request error, errCode is parsed from the raw response body. For example, a
				// body {"errCode":"123"} yields success "0" and errCode "123". A success yields
				// the server's "return" value and errCode "0".
				Map<String, Object> map = new HashMap<String, Object>();
				try {
					Log.w(TAG, "thirdAccountBind request : " + responseRaw);
					if (error.isNone()) {
						map.put("success", responseJSON.getString("return"));
						map.put("errCode", "0");
					} else {
						map.put("success", "0");
						map.put("errCode", new JSONObject(responseRaw).getString("errCode"));
					}
					// The listener gets NoneError even when the request failed, so callers must
					// read "success" and "errCode" from the map. Only a JSON parse failure
					// produces a businessError with a null map.
					listener.onLoginOperationFinished(IGGError.NoneError(), map);
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onLoginOperationFinished(IGGError.businessError(e), null);
				}
			}
		});
	}

	/**
	 * GooglePlus account login
	 * @param loginInfo login parameters
	 * @param listener
	 * @throws Exception 
	 */
	public  void thirdAccountLogin(IGGLoginInfo loginInfo, final LoginOperationListener listener) throws Exception {
        String m_google_plus_token=loginInfo.getGoogle_plus_token();
        // The guest id comes from the SDK's device register id, not from loginInfo.
        String m_guest=IGGSDK.sharedInstance().getDeviceRegisterId();
        String m_key=loginInfo.getM_key();
        String m_device_type=loginInfo.getM_device_type();
        String m_game_id=IGGSDK.sharedInstance().getGameId();
        int keep_time=loginInfo.getKeep_time();
        // Unlike guestLogin, the game id is appended to the signature input: guest + secret + key
        // + game id.
        String translation=m_guest+IGGSDK.sharedInstance().getSecretKey()+m_key+m_game_id;
        String  m_data=new  MD5().getMD5ofStr(translation).toLowerCase(Locale.US);
        
        // These checks run after hashing but before any request is sent. The first failing one, in
        // the order token, guest, game id, throws an Exception whose message starts with a numeric
        // code followed by '#'. m_key and m_device_type are not checked.
        if(m_google_plus_token == null || m_google_plus_token.equals("")){
        	throw  new Exception("100005#Error parameter:m_google_plus_token");
        }if(m_guest == null || m_guest.equals("")){
        	throw  new Exception("100007#Error parameter:m_guest");
        }if(m_game_id == null || m_game_id.equals("")){
        	throw  new Exception("100006#Error parameter:m_game_id.");
        }
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("m_google_plus_token", m_google_plus_token);
        parameters.put("m_guest", m_guest);
        parameters.put("m_key", m_key);
        parameters.put("m_data", m_data);
        parameters.put("m_device_type", m_device_type);
        parameters.put("m_game_id", m_game_id);
        parameters.put("keep_time", String.valueOf(keep_time));
		super.CGIRequest(IGGURLHelper.getCGIURL("/public/google_plus_login_igg"), parameters, new CGIRequestListener() {
			
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				if(error.isOccurred()){
					Log.w(TAG, "thirdAccountLogin request failed: "+responseRaw);
					listener.onLoginOperationFinished(error, null);
				}else{
					Map<String, Object> map = new HashMap<String, Object>();
				
					try {
						map.put("IggId", responseJSON.getString("iggid"));
						map.put("login", responseJSON.getString("login"));
						map.put("AccessKey", responseJSON.getString("access_key"));
						map.put("platformUid", responseJSON.getString("platformUid"));
						map.put("hasbind", responseJSON.getString("hasbind"));
						listener.onLoginOperationFinished(error, map);
					} catch (JSONException e) {
						Log.w(TAG, "thirdAccountLogin JSONException: "+e.getMessage());
						listener.onLoginOperationFinished(IGGError.businessError(e), null);
						e.printStackTrace();
					}


				}
			}
		});
	}
	
}
