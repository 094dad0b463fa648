package com.syvitia.sdk.payment;

import android.util.Log;

import com.google.payment.Purchase;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a purchase's signed data and signature to the payment server for verification.
 */
public class IGGPaymentGateway extends IGGService {
	public static final String TAG = "IGGPaymentGateway";
	private static final String API = "http://pay.gateway.example/android/callback.php";

	public interface SubmittalFinishedListener {
		/**
		 * An interface to return success of the request.
		 * 
		 * @param success
		 *            success or not
		 * @param accepted
		 *            whether the purchase was accepted
		 * @param purchase
		 *            the submitted purchase
		 * @param strRawResp
		 *            raw string
		 */
		public void onIGGPurchaseSubmittalFinished(boolean success, boolean accepted, Purchase purchase, String strRawResp);
	}

	/**
	 * Submits a purchase to the payment gateway.
	 * @param purchase
	 *            the purchase
	 * @param gameId
	 *            the game id
	 * @param iggId
	 *            the IGG ID
	 * @param listener
	 *            listener
	 */
	public void submit(final Purchase purchase, String gameId, String iggId, final SubmittalFinishedListener listener) {
		String signature = purchase.getSignature();
		String signedData = purchase.getOriginalJson();
		
		String actualAPI = API + "?gameid=" + gameId;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("signed_data", signedData);
		params.put("signature", signature);
		// iggId must be an integer string, or Integer.valueOf throws NumberFormatException before
		// any request is sent. Leading zeros are dropped, e.g. "007" is sent as "7".
		params.put("u_id", Integer.valueOf(iggId).toString());
		super.postRequest(actualAPI, params, new GeneralRequestListener() {

			@Override
			public void onGeneralRequestFinished(IGGError error, Integer statusCode, String rawResp) {

				try {
					JSONObject jsonObj = new JSONObject(rawResp);

					String code = jsonObj.getString("code");

					Log.i("IGGPaymentGateway", "code in result" + code);

					// postdata success, but possibly the purchases are not
					// applied.
					if (code.equals("0") || code.equals("1") || code.equals("2")) {
						boolean purchaseAccepted = false;
						
						if(code.equals("0")) {
							purchaseAccepted = true;
						}
						
						listener.onIGGPurchaseSubmittalFinished(true, purchaseAccepted, purchase, rawResp);
					} else {
						// postData error!!
						listener.onIGGPurchaseSubmittalFinished(false, false, purchase, rawResp);
					}
				} catch (Exception e) {
					Log.d(TAG, "IOException");
					e.printStackTrace();
				}
			}
		});
	}
}
