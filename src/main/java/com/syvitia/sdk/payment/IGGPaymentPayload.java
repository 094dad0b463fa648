/*
 * Carries the user, server and character ids that go with a purchase and serializes them into a
 * JSON string, which IGGPayment.pay passes to the purchase flow as extra data.
 */
package com.syvitia.sdk.payment;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentPayload {
	public static final String TAG = "IGGPaymentPayload";
	
	private String iggId; // this is u_id
	private String serverId;
	private String characterId;
	
	public String serialize() {
		String res = null;
		
		// An empty serverId makes serialize return null instead of JSON, so serverId must be set
		// to a non-empty value first.
		if(serverId.equals("")) {
			Log.e(TAG, "serverId should not be empty");
			return res;
		}
		
		JSONObject jsonObj = new JSONObject();
		try {
			// org.json drops keys whose value is null, so an unset iggId or characterId is left
			// out of the result.
			jsonObj.put("u_id", iggId);
			jsonObj.put("server_id", serverId);
			jsonObj.put("cha_id", characterId);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "failed to serialize:");
			Log.e(TAG, "IGGId: " + iggId);
			Log.e(TAG, "serverId: " + serverId);
			Log.e(TAG, "characterId: " + characterId);
			return res;
		}
		
		res = jsonObj.toString();
		return res;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getCharacterId() {
		return characterId;
	}

	public void setCharacterId(String characterId) {
		this.characterId = characterId;
	}

	public String getIggId() {
		return iggId;
	}

	public void setIggId(String iggId) {
		this.iggId = iggId;
	}
}
