/*
 * Base guest record holding one identifier string: both getters return the stored field and the
 * setter replaces it, while the subclasses override these to derive the identifier elsewhere.
 */
package com.syvitia.sdk.account;

/*
 * The top class for guest record
 */
public class IGGGuest {
    public static final String TAG = "IGGGuest";
    protected String identifier;
    
    public String getReadableIdentifier() {
    		return this.identifier;
    }
    
    public String getIdentifier() throws Exception {
    		return this.identifier;
    }

	public void setIdentifier(String identifier) throws Exception {
		this.identifier = identifier;
	}
}
