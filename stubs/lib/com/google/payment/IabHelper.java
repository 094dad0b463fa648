// Stand-in for the Google Play in-app billing helper. Setup always succeeds; the purchase screen is
// started for a result (action "com.google.payment.PURCHASE", extras "sku" and "developer_payload")
// and a purchase succeeds only for an sku marked paid with markPaid; markOwned puts an unconsumed
// purchase in the inventory. A bought item stays owned until it is consumed.
package com.google.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IabHelper {

	static final String TAG = "IabHelper";
	static final String ACTION_PURCHASE = "com.google.payment.PURCHASE";

	static final int RESPONSE_OK = 0;
	static final int RESPONSE_USER_CANCELED = -1005;
	static final int RESPONSE_NOT_PAID = -1006;
	static final int RESPONSE_NOT_OWNED = -1007;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);

		/** Called when the billing service goes away after setup. */
		void onIabServiceUnavailable();
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// Skus whose next purchase is paid, and the owned, unconsumed purchases by sku.
	private static final Set<String> s_paid = new HashSet<String>();
	private static final Map<String, Purchase> s_owned = new LinkedHashMap<String, Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging = false;
	private boolean disposed = false;

	// The purchase flow waiting for its result; requestCode -1 when there is none.
	private int pendingRequestCode = -1;
	private String pendingSku;
	private String pendingPayload;
	private OnIabPurchaseFinishedListener pendingListener;

	/**
	 * The key is ignored here; the real helper verifies each purchase signature with it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** The next purchase of sku is paid. */
	public static void markPaid(String sku) {
		s_paid.add(sku);
	}

	/** sku is owned and not yet consumed: it shows in the inventory. */
	public static void markOwned(String sku) {
		s_owned.put(sku, new Purchase(sku, ""));
	}

	/** Nothing is paid or owned. */
	public static void reset() {
		s_paid.clear();
		s_owned.clear();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting setup.");
		post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		logDebug("Querying inventory.");
		post(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory(new ArrayList<Purchase>(s_owned.values()));
				listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/** Starts the purchase screen for a result; handleActivityResult finishes it. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		// Use before setup or after dispose is not checked here; the real helper throws
		// IllegalStateException.
		logDebug("Launching purchase flow for " + sku);
		pendingRequestCode = requestCode;
		pendingSku = sku;
		pendingPayload = developerPayload;
		pendingListener = listener;
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra("sku", sku);
		intent.putExtra("developer_payload", developerPayload);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Finishes the pending purchase flow; false for any other request code. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (pendingRequestCode == -1 || requestCode != pendingRequestCode) {
			return false;
		}
		pendingRequestCode = -1;
		logDebug("Purchase result " + resultCode + " for " + pendingSku);
		if (resultCode == Activity.RESULT_CANCELED) {
			pendingListener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "User canceled."), null);
		} else if (resultCode == Activity.RESULT_OK && s_paid.remove(pendingSku)) {
			Purchase purchase = new Purchase(pendingSku, pendingPayload);
			s_owned.put(pendingSku, purchase);
			pendingListener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
		} else {
			pendingListener.onIabPurchaseFinished(new IabResult(RESPONSE_NOT_PAID,
					"Purchase of " + pendingSku + " was not paid (result " + resultCode + ")"), null);
		}
		return true;
	}

	/** Consumes an owned purchase: it leaves the inventory. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		logDebug("Consuming " + purchase.getSku());
		post(new Runnable() {
			@Override
			public void run() {
				Purchase owned = s_owned.get(purchase.getSku());
				if (owned != null && owned.getToken().equals(purchase.getToken())) {
					s_owned.remove(purchase.getSku());
					listener.onConsumeFinished(purchase, new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku()));
				} else {
					listener.onConsumeFinished(purchase, new IabResult(RESPONSE_NOT_OWNED, "Item not owned: " + purchase.getSku()));
				}
			}
		});
	}

	/** Stops the helper: answers not yet delivered are dropped. */
	public void dispose() {
		logDebug("Disposing.");
		disposed = true;
		pendingRequestCode = -1;
	}

	private void post(final Runnable answer) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					answer.run();
				}
			}
		});
	}

	private void logDebug(String msg) {
		if (debugLogging) {
			Log.d(TAG, msg);
		}
	}
}
