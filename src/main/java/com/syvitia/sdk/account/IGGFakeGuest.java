/*
 * Guest whose identifier is derived from a validated domain and subject plus the device register
 * id and the current time, then hashed. The constructor runs both setters, so an instance only
 * exists with values that passed their patterns; a setter that rejects its input throws and keeps
 * the old value. getIdentifier builds the readable string once, hashes it and caches the result in
 * the inherited identifier field, which setIdentifier never changes, so later calls return the
 * same hash.
 */
package com.syvitia.sdk.account;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.MD5;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Guest whose identifier is the lower-case MD5 of
 * "domain.subject.deviceRegisterId.currentTimeMillis".
 * 
 * 		- Domain must follow the regex expression ^[a-z]{2,5}\.[a-z0-9\-]+$ (case-insensitive)
 * 		- Subject must follow the regex expression ^[a-z0-9\-]+$ (case-insensitive)
 */

public final class IGGFakeGuest extends IGGGuest {
    public static final String TAG = "IGGFakeGuest";
 
    protected String domain; 
    protected String subject; 

	public static IGGFakeGuest quickCreate(String domain, String subject) throws Exception {
		return new IGGFakeGuest(domain, subject);
	}
    
    public IGGFakeGuest(String domain, String subject) throws Exception {
    		this.setDomain(domain);
    		this.setSubject(subject);
    }
    
    public void setDomain(String domain) throws Exception {
    		// The anchors make find() test the whole string: "ab.game-1" passes, while "a.game"
    		// fails because it has only one letter before the dot.
    		Pattern p1 = Pattern.compile("^[a-z]{2,5}\\.[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);  
    	    Matcher m = p1.matcher(domain);  
    	    if(!m.find()) {
    	    		throw (new Exception("Invalid domain with wrong format"));
    	    }
    	    this.domain = domain; 
    }
    
    public void setSubject(String subject) throws Exception {
		Pattern p1 = Pattern.compile("^[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);  
	    Matcher m = p1.matcher(subject);  
	    if(!m.find()) {
	    		throw (new Exception("Invalid subject with wrong format"));
	    }
	    this.subject = subject; 
    }
    
    public String getDomain() {
    		return this.domain;
    }
    
    public String getSubject() {
		return this.subject;
	}
    
    @Override
	public String getIdentifier() throws Exception {
		// Later calls return the cached hash, because a fresh readable string would carry a new
		// time and hash differently.
		if(this.identifier==null) {
			String readableIdentifier = this.getReadableIdentifier();
			// getReadableIdentifier formats a missing device register id as "null", so that id is
			// checked itself.
			if(IGGSDK.sharedInstance().getDeviceRegisterId()==null) throw (new Exception("IGGSDK.sharedInstance().getDeviceRegisterId() return NULL"));
			Log.i(TAG, "Source of identifier is: " + readableIdentifier);
			this.identifier = (new MD5()).getMD5ofStr(readableIdentifier).toLowerCase(Locale.US);
		}
		return this.identifier;
	}

	@Override
	public void setIdentifier(String deviceId) throws Exception {
		Log.w(TAG, "setIdentifier is not supported in IGGFakeGuest");
	}


	@Override
	public String getReadableIdentifier() {
		String register_id = IGGSDK.sharedInstance().getDeviceRegisterId();
		// Each call reads the clock, so after the first getIdentifier call this string no longer
		// matches the one that was hashed.
		return String.format("%s.%s.%s.%s", this.domain, this.subject, register_id, System.currentTimeMillis());
	}
}
