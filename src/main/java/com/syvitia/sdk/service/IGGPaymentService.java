/*
 * Loads the payment items of one channel for the current IGG id and game with a GET request. The
 * raw response text is returned through PaymentItemsListener.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;

public class IGGPaymentService extends IGGService {
	protected static String TAG = "IGGPaymentService";

	public interface PaymentItemsListener {
		void onPaymentItemsLoadFinished( IGGError error, String items );
	}

	public void loadItems(final String channelName, final PaymentItemsListener listener) {
		// The IGG id, game id and channel name are appended to the query string as given, so
		// IGGAccountSession.currentSession must be set.
		String URL =new StringBuilder(IGGURLHelper.getProductAPI()).append("?m_id=").append(IGGAccountSession.currentSession.getIGGId())
		.append("&g_id=").append(IGGSDK.sharedInstance().getGameId()).append("&p_name=").append(channelName).toString();

		super.getRequest(URL, null, new GeneralRequestListener() {
			@Override
			public void onGeneralRequestFinished(IGGError error, Integer responseCode, String responseString) {
				// On a request error the items are null; otherwise the body is passed on unparsed.
				if ( error.isOccurred() ) {
					listener.onPaymentItemsLoadFinished( error, null );
				} else {
					listener.onPaymentItemsLoadFinished( error, responseString );
				}
			}
		});
	}
}
