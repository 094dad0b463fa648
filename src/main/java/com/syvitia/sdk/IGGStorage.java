/*
 * Builds storage API URLs for a single node chosen at construction. getAPIURL picks a fixed base
 * URL per node and appends the caller's path to it.
 */
package com.syvitia.sdk;

import com.syvitia.sdk.IGGSDKConstant.IGGIDC;

public class IGGStorage {
    /************************************************************************************************
	 * Property
	 ***********************************************************************************************/
	// ストレージノード
	private IGGIDC IDC;
	
	/************************************************************************************************
	 * Function
	 ***********************************************************************************************/
	// コンストラクタ
	public IGGStorage(IGGIDC idc) {
		this.IDC = idc; 
	}
	// ストレージノードを取得する
    public IGGIDC getNode() {
    	return IDC;
    }
    
    // APIのURL(Full)を返す
	public String getAPIURL(String URI) {
		String apiUrl = "";
		// Switching on a null node throws NullPointerException, so the constructor must receive
		// one of the four values.
		switch(IDC) {
    	case SND: 
    		apiUrl = "http://snd-storage.publisher.example/";
    		break;
    	case TW:
    		apiUrl = "http://tw-storage.publisher.example/";
    		break;
    	case SG:
    		apiUrl = "http://sg-storage.publisher.example/";
    		break;
    	case NL:
    		apiUrl = "http://nl-storage.publisher.example/";
    		break;
    	}
		// Each base ends in a slash, so pass the path without a leading slash; a path of "upload"
		// is appended directly after it.
		return apiUrl + URI;
	}
}
