/*
 * Routes activity results to the billing helper when payment is available, and to Activity's
 * default handling otherwise.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class PaymentActivityBase extends Activity {
	protected IGGPayment paymentManager;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// paymentManager must be set before any result arrives, since it is dereferenced here;
		// results the helper does not claim fall through to the superclass.
		if(paymentManager.isAvailable()) {
			if (!paymentManager.getIABHelper().handleActivityResult
					(requestCode, resultCode, data)) {
	            super.onActivityResult(requestCode, resultCode, data);
	        }	
		} else {
			Log.d("onActivityResult","onActivityResult");
			super.onActivityResult(requestCode, resultCode, data);
		}
        
	}

}
