/*
 * Keeps the signed-in user's session in one named local store and mirrors it in the static
 * currentSession. Each setter writes its value straight to storage, so quickCreate builds a
 * session by writing fields and then reads them back through restoreAsCurrent, which installs and
 * returns a fresh object rather than the one it wrote. The verification time is logged as UTC when
 * stored and as local time when read back. verifyIfNeed re-reads storage and checks that time
 * against the clock. When the time is within an hour, or absent while a key exists, it asks the
 * server through a key login before reporting to an IGGSessionListener.
 */
package com.syvitia.sdk.account;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** 
 * The data class used to maintain the login session of the current user.
 *
 */
public class IGGAccountSession {
    
    /**
     * Shared by all callers. restoreAsCurrent and quickCreate replace it, and
     * invalidateCurrentSession sets it to null without touching the stored values.
     */
    public static IGGAccountSession currentSession;

    private IGGSDKConstant.IGGLoginType loginType;

    private String IGGId;

    private String accessKey;
    
    /**
     * Expiry moment as "yyyy-MM-dd HH:mm:ss" text, converted between UTC in storage and local time
     * in memory, and empty when unknown.
     */
    private String timeToVerify;


    private boolean hasBind;

    public static final String TAG = "IGGLoginSession";

    private LocalStorage storage;

    public static final String storageName = "igg_login_session";

    private static final String EXTRA_DATA_KEY_PREFIX = "com.syvitia.sdk.account.session.extra.";

    /**
     * Every instance opens the same store name, so all sessions read and write one shared set of
     * keys.
     */
    public IGGAccountSession() {
        storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), storageName);
    }

    /** Hides the value of a secret for logging, only telling whether it is set. */
    private static String maskSecret(String value) {
        return value == null || value.equals("") ? "" : "***";
    }

    /**
     * The setter calls persist each field before restoreAsCurrent reads them back; returning
     * before the setters ran would hand back the previously stored data.
     */
    public static IGGAccountSession quickCreate(IGGSDKConstant.IGGLoginType loginType, String IGGId, String accesskey, boolean hasBind, String timeToVerify) {
        IGGAccountSession newSession = new IGGAccountSession();
        newSession.setLoginType(loginType);
        newSession.setIGGId(IGGId);
        newSession.setAccesskey(accesskey);
        newSession.setHasBind(hasBind);
        // An empty string is passed through unchanged so that an unknown expiry stays empty
        // instead of being converted.
        if(!timeToVerify.equals("")){         
        	 timeToVerify = DeviceUtil.localTimeToUTC(timeToVerify);
        }      
        newSession.setTimeToVerify(timeToVerify);

        Log.d(TAG, "quickCreate => loginType: " + loginType.name() + "|IGGId: " + IGGId + "|accesskey: " + maskSecret(accesskey) + "|hasBind: " + hasBind + "|timeToVerify(UTC):" + timeToVerify);
        return restoreAsCurrent();
    }

    /**
     * Returns null so callers can pass the result straight to a listener. Storage still holds the
     * old values, so a later restoreAsCurrent brings them back.
     */
    public static IGGAccountSession invalidateCurrentSession() {

        Log.d(TAG, "invalidateCurrentSession");
        currentSession = null;

        return currentSession;
    }

    /**
     * Replaces currentSession with a new object on every call, so any earlier instance is no
     * longer the current one.
     */
    public static IGGAccountSession restoreAsCurrent() {
        LocalStorage _localStorage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), storageName);        
        IGGSDKConstant.IGGLoginType type;
        // A stored name that matches no constant falls back to NONE, which isValid treats as not
        // logged in.
        try {
            type = IGGSDKConstant.IGGLoginType.valueOf(_localStorage.readString("loginType"));
        } catch (IllegalArgumentException ex) {
            type = IGGSDKConstant.IGGLoginType.NONE;
        }

        IGGAccountSession s = new IGGAccountSession();
        s.loginType = type;
        s.IGGId = _localStorage.readString("IGGId");
        s.accessKey = _localStorage.readString("accesskey");
        s.hasBind = _localStorage.readBoolean("hasBind");        
        // The stored text is converted back with UTCTimeToLocal, the reverse of the conversion
        // done in quickCreate.
        if (! _localStorage.readString("timetoverify").equals("")) {
        	s.timeToVerify = DeviceUtil.UTCTimeToLocal(_localStorage.readString("timetoverify"));        
        } else {
        	s.timeToVerify ="";
        }
        Log.d(TAG, "loginType: " + type.name() + "|IGGId: " + s.IGGId + "|accesskey: " + maskSecret(s.accessKey) + "|hasBind: " + s.hasBind + "|timeToVerify(local):" + s.timeToVerify);
        IGGAccountSession.currentSession = s;

        return IGGAccountSession.currentSession;
    }
    
    /**
     * Reports through the listener: local true means the expiry time has passed, serverSide true
     * means the server rejected the key, and both false means the session passed along may be
     * used.
     */
    public void verifyIfNeed(final IGGSessionListener sessionListener) {
    	// Works on a fresh copy read from storage, not on this object, so the result reflects
    	// whatever was last written, whichever instance this is called on.
    	IGGAccountSession s = IGGAccountSession.restoreAsCurrent();    	
    	if (s.isValid()) {
    		Log.i(TAG, "Session fetched from local storage is valid:");
            s.dumpToLogCat();         
            String timeToVerifyStr = s.getTimeToVerify();
            String accesskey = s.getAccesskey();
            String flag = "0";        
            try {
				if(!timeToVerifyStr.equals("")){
                	Date nows = new Date();   
					// SimpleDateFormat parses in the device's default time zone, matching the
					// local form restoreAsCurrent keeps in memory.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
					Date timeToVerify=sdf.parse(timeToVerifyStr);
					// Expired locally: storage is overwritten with an empty guest entry and the
					// current session is cleared, but the listener still receives the old copy s.
					if (nows.getTime()>=timeToVerify.getTime()) {
						Log.i(TAG, "The current time is greater than the period of time");
						IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "", "", false, "");	
						IGGAccountSession.invalidateCurrentSession();	
						sessionListener.onSessionExpired(true, false, s);
						return;
					}else if (timeToVerify.getTime()-nows.getTime() <= 60*60*1000) {					
						Log.i(TAG, "The current time period of time of less than One hour away");
						flag = "1";
					}else{		
						Log.i(TAG, "Local seesion normal, not expired");
						sessionListener.onSessionExpired(false, false, s);
					}
                }else if(!accesskey.equals("")){
                	Log.i(TAG, "Local effective time is empty, Session accessKey is not empty");
                	flag = "1";	
                }else{	
                	Log.i(TAG, "No Local seesion");
                	sessionListener.onSessionExpired(false, false, s);
                }					
				
				// Only the one-hour case and the missing-expiry case reach the server. The other
				// branches have already called the listener or returned.
				if (flag.equals("1")) {
					IGGLoginService keyLoginService = new IGGLoginService();
					keyLoginService.keyLogin(accesskey, new IGGLoginService.LoginOperationListener() {

						@Override
						public void onLoginOperationFinished(IGGError error, Map<String, Object> processResult) {
							// On an error the stored session, still valid here, is reported as not
							// expired.
							if (error.isOccurred()) {
								Log.e(TAG, " Because the network can not connect, accesskey could not be verified");
								sessionListener.onSessionExpired(false, false, s);
							}else{
								
								String iggID = (String) processResult.get("IggId");
								if (iggID!=null&&!iggID.equals("")) {																						
									// keep_time is in seconds. A value of 2,592,000 yields an
									// expiry 30 days from now, and the long multiplication keeps
									// the millisecond value from overflowing.
									long keepTime = Long.parseLong((String) processResult.get("keep_time"));
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
									String timeToVerify = df.format(new Date().getTime()+keepTime*1000);		
									s.setTimeToVerify(timeToVerify);	
									// Rewrites every stored field with the server's values and
									// installs the result as currentSession. quickCreate converts
									// the local expiry to UTC before storing it.
									IGGAccountSession refreshed = IGGAccountSession.quickCreate(s.loginType, processResult.get("IggId").toString(), (String) processResult.get("AccessKey"), ((String)processResult.get("hasbind")).equals("1"), timeToVerify);
									Log.i(TAG, "after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
									refreshed.dumpToLogCat();				
									sessionListener.onSessionExpired(false, false, refreshed);
								}else{
									Log.i(TAG, "accesskey expirtion from local storage is Invalid");
									// An empty IggId means the key was refused. The store is reset
									// to an empty guest entry, which isValid later rejects because
									// its key is empty.
									IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "", "", false, "");	
									IGGAccountSession.invalidateCurrentSession();	
									sessionListener.onSessionExpired(false, true, s);
								}						
							}
						}
					});
				}				
    		} catch (ParseException e) {				
    			e.printStackTrace();
    		}					
    	}else{
    		sessionListener.onSessionExpired(false, false, s);
    	}
    }

    /**
     * Because of the emergence of multiple
     * specifications that define the semantics of an Access Token, the standard
     * does not define what the "access token" string looks like. So there are
     * some basic detection of the session validation.
     * 
     * @return True or false.
     */
    public boolean isValid() {
        Log.i(TAG, "In isValid");

        boolean retValue;

        // Valid means a known login type and a non-empty access key. The key text itself is not
        // inspected.
        if (loginType == IGGSDKConstant.IGGLoginType.NONE) {
            retValue = false;
        } else {
            if (accessKey.equals("")) {
                retValue = false;
            } else {
                retValue = true;
            }
        }

        if (retValue) {
            Log.i(TAG, "Session is valid");
        } else {
            Log.w(TAG, "Session is invalid");
        }

        Log.i(TAG, "Out isValid");

        return retValue;
    }

    public synchronized String getAccesskey() {
        return accessKey;
    }

    public synchronized void setAccesskey(String accesskey) {
        // Null is stored as the empty string, so isValid and verifyIfNeed can call equals on the
        // value.
        accessKey = (accesskey == null ? "" : accesskey);
        storage.writeString("accesskey", accessKey);
    }
    
    public synchronized String getTimeToVerify() {
        return timeToVerify;
    }

    public synchronized void setTimeToVerify(String timetoverify) {
        timeToVerify = (timetoverify == null ? "" : timetoverify);
        storage.writeString("timetoverify", timeToVerify);
    }

    public synchronized boolean isHasBind() {
        return hasBind;
    }

    public synchronized void setHasBind(boolean hasBind) {

        this.hasBind = hasBind;
        storage.writeBoolean("hasBind", this.hasBind);
    }

    public synchronized IGGSDKConstant.IGGLoginType getLoginType() {
        return loginType;
    }

    public synchronized void setLoginType(IGGSDKConstant.IGGLoginType loginType) {
        // Save to file system.
        this.loginType = loginType;
        storage.writeString("loginType", loginType.name());
    }

    public synchronized String getIGGId() {
        return IGGId;
    }

    public synchronized void setIGGId(String IGGId) {
        this.IGGId = IGGId == null ? "" : IGGId;
        storage.writeString("IGGId", this.IGGId);
    }
    
    public synchronized Map<String, String> getExtra() {
        Map<String, String> data = new HashMap<String, String>();
        // Extras share the store with the fixed fields and are told apart by
        // EXTRA_DATA_KEY_PREFIX. For example, the stored key made of the prefix plus "email" comes
        // back as "email".
        for (Map.Entry<String, ?> next : storage.getAll().entrySet()) {
            if (next.getKey().startsWith(EXTRA_DATA_KEY_PREFIX)) {
                String realKey = next.getKey().substring(EXTRA_DATA_KEY_PREFIX.length());
                data.put(realKey, next.getValue().toString());
            }
        }
        return data;
    }

    /**
     * Keys are only added or overwritten. Entries absent from data remain in storage.
     */
    public synchronized void setExtra(Map<String, String> data) {
        for (Map.Entry<String, String> next : data.entrySet()) {
            storage.writeString(EXTRA_DATA_KEY_PREFIX + next.getKey(), next.getValue());
        }
    }

    public synchronized void dumpAll() {
        Log.i(TAG, "dumpAll start");

        for (Map.Entry<String, ?> next : storage.getAll().entrySet()) {
            // Only the accesskey entry is masked. All other stored values, extras included, are
            // logged as they are.
            String value = "accesskey".equals(next.getKey()) ? maskSecret(next.getValue().toString()) : next.getValue().toString();
            Log.i(TAG, String.format("%s:%s", next.getKey(), value));

        }

        Log.i(TAG, "dumpAll end");
    }

    public synchronized void dumpExtra() {
        Log.i(TAG, "dumpExtra start");
        for (Map.Entry<String, ?> next : storage.getAll().entrySet()) {
            if (next.getKey().startsWith(EXTRA_DATA_KEY_PREFIX)) {
                String realKey = next.getKey().substring(EXTRA_DATA_KEY_PREFIX.length());
                Log.i(TAG, String.format("%s:%s", realKey, next.getValue().toString()));
            }
        }
        Log.i(TAG, "dumpExtra end");
    }

    public synchronized void dumpToLogCat() {
        Log.i(TAG, "Session loginType: " + loginType);
        Log.i(TAG, "Session IGG Id: " + IGGId);
        Log.i(TAG, "Session accessKey: " + maskSecret(accessKey));
        Log.i(TAG, "Session accessKey timeToVerify: " + timeToVerify);
        Log.i(TAG, "Session bind state: " + hasBind);
        dumpExtra();
    }
    
    public interface IGGSessionListener {       
        public void onSessionExpired(boolean local, boolean serverSide, IGGAccountSession data);
    }
}
