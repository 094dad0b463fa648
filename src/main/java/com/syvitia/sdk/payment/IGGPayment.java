/*
 * Wraps the in-app billing helper to run purchases and make sure each owned purchase is verified
 * by the payment gateway and then consumed. The constructor starts helper setup. A successful
 * setup queries the inventory, marks every owned purchase as PREVIOUS_PURCHASE and submits the
 * first one. Each gateway result goes to the listener before the purchase is consumed, and then
 * onConsumeFinished submits the next leftover. The isLocked flag is shared by all these steps, so
 * pay refuses to start while one is pending, and mapPurchaseState keeps each SKU's state for the
 * listener callbacks.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.payment.IabHelper;
import com.google.payment.IabResult;
import com.google.payment.Inventory;
import com.google.payment.Purchase;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class IGGPayment implements IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener,
		IGGPaymentGateway.SubmittalFinishedListener {

	static final String TAG = "IGGPayment";

	// (arbitrary) request code for the purchase flow
	static final int PURCHASE_REQUEST_CODE = 53714;
	/**
	 * IABHandler acts only on SHOW_MSG_TOAST and SHOW_WAITING_BOX, and for both it just logs; any
	 * other code reaches only the entry and exit log lines.
	 */
	static final int PURCHASE_START_CONSUME = 53715;
	static final int PURCHASE_DONE_UPDATE_UI = 53716;
	public static final int SHOW_DELIVER_GOODS_WAITING = 53710;
	static final int SHOW_MSG_TOAST = 53717;
	static final int SHOW_WAITING_BOX = 53718;
	static final int START_POST_THREAD = 53719;
	private IabHelper helper = null;
	private boolean isAvailable = false;
	/**
	 * Purchases that are owned but not yet consumed; index 0 is the one the inventory and consume
	 * callbacks submit next.
	 */
	private List<Purchase> ownedPurchase = null;
	private IABHandler handler = null;
	
	private Activity activity = null;

	/**
	 * Set while setup, a purchase flow, a gateway submission or a consume is pending; pay returns
	 * false while it is set.
	 */
	private boolean isLocked = false;
	/**
	 * Keyed by SKU, so two owned purchases of the same product share one state entry.
	 */
	private Map<String, PurchaseState> mapPurchaseState = null;
	private String gameId;
	private String iggId;
	
	private IGGPurchaseListener purchaseListener;

	public enum IGGPurchaseFailureType {

		/**
		 * The failure occurred at the initiation of the IAB purchase. e.g.
		 * Google Payment is not installed.
		 */
		IAB_SETUP,

		/**
		 * The failure occurred at the processing of the IAB purchase. To find
		 * out the reason, check the response code. e.g.
		 * BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
		 * BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
		 */
		IAB_PURCHASE,

		/**
		 * The failure occurred at the processing of IAB purchase. e.g. the item
		 * requested for purchase was not found.
		 */
		IGG_GATEWAY, 
		
		IGG_GATEWAY_RESUBMIT
	}

	public enum PurchaseState {

		/**
		 * The Previous Purchase has not finished fulfilling. (e.g.
		 * verify and consume)
		 */
		PREVIOUS_PURCHASE, 

		/**
		 * The Current Purchase has not finished fulfilling. (e.g.
		 * verify and consume)
		 */
		CURRENT_PURCHASE,
		
		/**
		 * Set by pay when the requested product is already owned and unconsumed, so it is
		 * resubmitted to the gateway instead of bought again.
		 */
		PREVIOUS_PURCHASE_RESUBMIT
	}

	/**
	 * The PurchaseListener interface returns the purchase results.
	 * 
	 *
	 */
	public interface IGGPurchaseListener {

		/**
		 * The success of payment setup
		 * 
		 * @param success
		 *            success or not
		 * @param error
		 *            error description, or null on success
		 */
		public void onIGGPurchasePreparingFinished(boolean success, String error);

		/**
		 * The purchase is finished.
		 * 
		 * @param purchase
		 *            the purchase
		 * @param purchaseState
		 *            the state of the purchase
		 */
		public void onIGGPurchaseFinished(Purchase purchase, PurchaseState purchaseState);

		/**
		 * The purchase failed.
		 * 
		 * @param type
		 *            where the failure occurred
		 * @param purchase
		 *            the purchase, may be null
		 * @param purchaseState
		 *            the state of the purchase
		 * @param error
		 *            error message or raw response, may be null
		 */
		public void onIGGPurchaseFailed(IGGPurchaseFailureType type, Purchase purchase, PurchaseState purchaseState, String error);
		
		/**
		 * Called from onIabPurchaseFinished when the helper's response code is -1005, always with
		 * CURRENT_PURCHASE.
		 */
		public void onIGGPurchaseCanceled(Purchase purchase, PurchaseState purchaseState);
	}

	/**
	 * Instantiates a new Payment
	 * 
	 * @param context
	 *            the context
	 * @param gameId
	 *            the game id
	 * @param iggId
	 *            the IGG ID
	 */
	public IGGPayment(Activity context, String gameId, String iggId, IGGPurchaseListener purchaseListener) {
		super();

		this.gameId = gameId;
		this.iggId = iggId;

		Log.d(TAG, "in initPayHelper");

		activity = context;

		handler = new IABHandler();

		ownedPurchase = new ArrayList<Purchase>();
		mapPurchaseState = new HashMap<String, IGGPayment.PurchaseState>();

		this.purchaseListener = purchaseListener;
		
		// Setup is started only after the handler, collections and listener are assigned, because
		// onIabSetupFinished and the later callbacks use all of them.
		helper = new IabHelper(activity, IGGSDK.sharedInstance().getPaymentKey());
		helper.enableDebugLogging(true); /* enable debug logging: */

		Log.d(TAG, "Try to Starting IAP setup.");

		/* start setting up: call onIabSetupFinished */
		helper.startSetup(this);

		Log.d(TAG, "out initPayHelper");
	}

	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that runs the IGGPayment constructor. That thread therefore needs a looper, as the main
	 * thread has.
	 */
	private class IABHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Log.d("IABHandler", "in handleMessage");

			switch (msg.what) {
			case SHOW_MSG_TOAST: {
				Log.d("IABHandler", "PURCHASE_DONE_UPDATE_UI");
			}
				break;

			case SHOW_WAITING_BOX: {
				Log.d("IABHandler", "SHOW_WAITING_BOX");
				// arg1 comes from showWaitingBox: 1 to show, 0 to hide.
				switch (msg.arg1) {
				case 0: // hide
				{
					Log.i("IABHandler", "hide");
				}
					break;
				case 1: {
					Log.i("IABHandler", "show");
				}
					break;
				}
				break;
			}
			}

			Log.d("IABHandler", "out handleMessage");
		}
	}

	/**
	 * Disposes the billing helper when this object is collected; clearing the field keeps a second
	 * call from disposing it again.
	 */
	@Override
	public void finalize() {
		if (helper != null) {
			helper.dispose();
			helper = null;
		}
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public IabHelper getIABHelper() {
		return helper;
	}

	public void loadItems(PaymentItemsListener listener) {
		loadItems("android", listener);
	}
	
	/**
	 * The raw response must be a JSON array of item objects, and an empty array yields an empty
	 * list. A JSON parse error reports a business error with a null list and returns early, so the
	 * success callback is skipped.
	 */
	public void loadItems(String channelName, final PaymentItemsListener listener) {
		IGGPaymentService service = new IGGPaymentService();
		service.loadItems(channelName, new IGGPaymentService.PaymentItemsListener() {
			@Override
			public void onPaymentItemsLoadFinished(IGGError error, String response) {
				if(error.isOccurred()) {
					listener.onPaymentItemsLoadFinished(error, null);
				}
				else {
					List<IGGGameItem> gameItems = new ArrayList<IGGGameItem> ();
					try {
						JSONArray rawGameItems = new JSONArray(response);
						for(int i=0; i<rawGameItems.length(); i++) {
							gameItems.add(IGGGameItem.createFromJSON(rawGameItems.getJSONObject(i)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onPaymentItemsLoadFinished(IGGError.businessError(e), null);
						return;
					}
					
					listener.onPaymentItemsLoadFinished(error, gameItems);
				}
			}
		});
	}

	/*
	 * Starts a purchase, or resubmits an owned but unconsumed purchase of the
	 * same product to the gateway.
	 */
	public boolean pay(String productId, IGGPaymentPayload payload) {

		// Returns false if another step holds the lock or setup has not succeeded. True means a
		// resubmission or a purchase flow was begun, and any later failure is reported through the
		// listener.
		if (isLocked)
			return false;

		Log.d(TAG, "in pay productId = " + productId);
		if (!isAvailable) {
			Log.e("IGGPayment", "Please google play Payment initialized successfully, then initiate purchase");
			return false;
		}

		isLocked = true;
		boolean bFound = false;
		Purchase temp = null;
		PurchaseState state = PurchaseState.CURRENT_PURCHASE;

		Iterator<Purchase> iter;
		iter = ownedPurchase.iterator();

		// If an owned, unconsumed purchase has the requested SKU, it is resubmitted rather than
		// bought again. For example, with "gem_100" owned, pay("gem_100") sets its state to
		// PREVIOUS_PURCHASE_RESUBMIT and sends it to the gateway.
		while (iter.hasNext()) {
			temp = iter.next();

			Log.e("IGGPayment", "The last  unconsumed product ID:" + temp.getSku());

			if (temp.getSku().equals(productId)) {
				bFound = true;
				
				mapPurchaseState.put(temp.getSku(), PurchaseState.PREVIOUS_PURCHASE_RESUBMIT);
				state = PurchaseState.PREVIOUS_PURCHASE_RESUBMIT;
				
				break;
			}
		}

		if (bFound) {
			Log.d(TAG, "you have by the item just post to igg" + productId);

			showWaitingBox(true);
			
			verifyConsumeFinished(temp);

		} else {
			Log.d(TAG, "try to buy flow " + productId);

			if (helper != null) {
				try {
					// The payload becomes the flow's extra data; serialize returns null when
					// serverId is empty.
					String extraData = payload.serialize();
					helper.launchPurchaseFlow(activity, productId, PURCHASE_REQUEST_CODE, this, extraData);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed launch releases the lock and reports an IAB_PURCHASE failure with
					// no purchase.
					purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, null, state, null);
					isLocked = false;
				}

			}
		}

		Log.d(TAG, "out pay");
		return true;
	}

	/**
	 * Drops the owned list and the states, builds a fresh helper and restarts setup, so
	 * onIabSetupFinished and the inventory query run again.
	 */
	@Override
	public void onIabServiceUnavailable() {
		Log.e(TAG, "Again Try to Starting IAP setup.");

		ownedPurchase = new ArrayList<Purchase>();
		mapPurchaseState = new HashMap<String, IGGPayment.PurchaseState>();

		helper = new IabHelper(activity, IGGSDK.sharedInstance().getPaymentKey());
		helper.enableDebugLogging(true); // turn on debug logging:

		Log.d(TAG, "Again Try to Starting IAP setup.");

		// start setting up: call onIabSetupFinished
		helper.startSetup(this);

		Log.d(TAG, "out initPayHelper");
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		Log.d(TAG, "in onIabSetupFinished");

		// The lock is taken here and, on success, kept until the inventory is handled, so pay
		// cannot start while leftovers are still unknown.
		isLocked = true;
		if (!result.isSuccess()) {
			Log.e(TAG, "Problem setting up in-app billing: " + result);
			showMsg("Problem setting up in-app billing: " + result);
			isLocked = false;
			Log.e(TAG, "Payment initialization failed,Please check install a new version of Google Play and make sure your system version largers than 2.2 please and  whether the network is limited and whether this configuration google play account");
			
			// isAvailable stays false on this path, so pay keeps returning false.
			purchaseListener.onIGGPurchasePreparingFinished(false, "Run function onIabSetupFinished() fails." + "Problem setting up in-app billing: " + result);
		} 
		else {
		
			Log.d(TAG, "Setup successful. Querying inventory.");
			isAvailable = true;
	
			try {
				// The query result arrives in onQueryInventoryFinished. If starting the query
				// throws, only the lock is released and isAvailable stays true.
				helper.queryInventoryAsync(this);
			} catch (Exception e) {
				isLocked = false;
				Log.e(TAG, e.getMessage());
			}
						
			Log.d(TAG, "out onIabSetupFinished");
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d(TAG, "in QueryInventoryFinishedListener");

        // Is it a failure?
        if (result.isFailure()) {
    		Log.e(TAG, "Failed to query inventory: " + result);
    		showMsg("Failed to query inventory: " + result);
    		Log.e(TAG, "Last items consumed failure,Please Check whether the network is limited");
    		
    		purchaseListener.onIGGPurchasePreparingFinished(false, "Run function onQueryInventoryFinished() fails." + "Problem setting up in-app billing: " + result.toString());
    		
    		return;
        }
        else {
        	// The inventory list replaces ownedPurchase, and every owned SKU is marked
        	// PREVIOUS_PURCHASE. Only the first purchase is submitted here; the rest follow one by
        	// one through onConsumeFinished.
        	ownedPurchase = inventory.getAllPurchases();
        	
        	Iterator<Purchase> iter = ownedPurchase.iterator();
        	while(iter.hasNext()) {
        		Purchase purchase = iter.next();
        		mapPurchaseState.put(purchase.getSku(), PurchaseState.PREVIOUS_PURCHASE);
        	}
        	
        	if (ownedPurchase.size() > 0) {
        		Purchase purchase = ownedPurchase.get(0);
        		
        		verifyConsumeFinished(purchase);
        	}
        	else {
        		isLocked = false;
        	}
        	
        	// Success is reported even while that first leftover is still being verified, and the
        	// lock stays set until the chain of submissions and consumes ends.
        	purchaseListener.onIGGPurchasePreparingFinished(true, null);
    		
    		Log.d(TAG, "out QueryInventoryFinishedListener");
    		
        	return;
        }
	}

	/*
	 * Submits the purchase to the payment gateway for verification.
	 */
	public void verifyConsumeFinished(Purchase purchase) {

		// A null purchase does nothing and leaves the lock as it was.
		if (purchase != null) {

			try {
				isLocked = true;

				// A new gateway is used for each submission, and its result comes back in
				// onIGGPurchaseSubmittalFinished.
				IGGPaymentGateway gateway = new IGGPaymentGateway();
				gateway.submit(purchase, gameId, iggId, this);

			} catch (Exception e) {
				isLocked = false;
				Log.e(TAG, e.getMessage());
			}
		}
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getIggId() {
		return iggId;
	}

	public void setIggId(String iggId) {
		this.iggId = iggId;
	}

	/*
	 * Called when the purchase flow finishes. A successful purchase is
	 * submitted to the gateway for verification.
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure()) {
			Log.e(TAG, "Error purchasing: " + result);
			isLocked = false;
			
			// Response -1005 goes to the cancel callback; every other failure is reported as
			// IAB_PURCHASE with the result's message.
			if (result.getResponse() == -1005) {
				purchaseListener.onIGGPurchaseCanceled(purchase, PurchaseState.CURRENT_PURCHASE);
			}
			else {
				purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, purchase, PurchaseState.CURRENT_PURCHASE, result.getMessage());	
			}
			
			return;
		} else {
			Log.d(TAG, "Purchase successful try to post to igg");

			// Inserting at index 0 puts the new purchase ahead of any leftovers, and
			// onConsumeFinished later removes it from the list.
			ownedPurchase.add(0, purchase);
			mapPurchaseState.put(purchase.getSku(), PurchaseState.CURRENT_PURCHASE);
			
			showWaitingBox(true);

			verifyConsumeFinished(purchase);

			Log.d(TAG, "out OnIabPurchaseFinishedListener");
		}
	}

	@Override
	public void onIGGPurchaseSubmittalFinished(boolean success, boolean accepted, Purchase purchase, String strRawResp) {
		// The state is read before any change, so the listener sees the CURRENT_PURCHASE,
		// PREVIOUS_PURCHASE or PREVIOUS_PURCHASE_RESUBMIT value set by the step that submitted it.
		PurchaseState purchaseState = mapPurchaseState.get(purchase.getSku());
		
		showWaitingBox(false);
		
		// success means the gateway answered code 0, 1 or 2, and accepted means code 0. The
		// purchase is consumed whether it was accepted or rejected, and the lock stays set until
		// onConsumeFinished.
		if(success) {
			Log.d(TAG, "IABHandler.sendMessage PURCHASE_START_CONSUME");

			if(accepted) {
				purchaseListener.onIGGPurchaseFinished(purchase, purchaseState);
			}
			else {
				purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY, purchase, purchaseState, strRawResp);
			}
			
			try {
				Log.d(TAG, "isLocked===onIGGPurchaseSubmittalFinished= accepted=="
						+ isLocked);
				// consume the item
				helper.consumeAsync(purchase, this);

			} catch (Exception e) {
				e.printStackTrace();
				isLocked = false;
			}
		}
		else {
			// The purchase is not consumed, so it stays in ownedPurchase, and a later pay of the
			// same SKU finds it and resubmits it.
			isLocked = false;
			Log.d(TAG, "isLocked===onIGGPurchaseSubmittalFinished===" + isLocked);
			
			purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY, purchase, purchaseState, strRawResp);	
			
			mapPurchaseState.put(purchase.getSku(), PurchaseState.PREVIOUS_PURCHASE);
		}
	}

	/**
	 * Posts the text to the handler, which only logs it.
	 */
	public void showMsg(String strMsg) {
		Message msg = new Message();
		msg.what = SHOW_MSG_TOAST;
		msg.obj = strMsg;
		handler.sendMessage(msg);
	}
	
	public void showMsgById(int msgResId) {
		Message msg = new Message();
		msg.what = SHOW_MSG_TOAST;
		msg.obj = "";
		
		// Without an activity, the message text stays the empty string.
		if (activity != null) {
			msg.obj = activity.getString(msgResId);
		}
		handler.sendMessage(msg);
	}

	public void showWaitingBox(boolean bShow) {
		Message msg = new Message();
		msg.what = SHOW_WAITING_BOX;
		if (bShow)
			msg.arg1 = 1;
		else
			msg.arg1 = 0;

		handler.sendMessage(msg);
	}

	/**
	 * Called when consuming a purchase finishes.
	 */
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		if (result.isSuccess()) {
			// After a successful consume, the purchase and its state are removed and the lock is
			// released. If leftovers remain, the next one is submitted, which takes the lock
			// again.
			ownedPurchase.remove(purchase);
			
			mapPurchaseState.remove(purchase.getSku());

			isLocked = false;
			if (ownedPurchase.size() > 0) {

				/* Read out the rest of the non-consumed item orders */
				verifyConsumeFinished(ownedPurchase.get(0));
			}

			Log.d(TAG, "Purchase successful.");
		} else { // consume failed
			// On consume failure, the purchase stays in ownedPurchase and mapPurchaseState, so it
			// can be submitted again later.
			isLocked = false;

			Log.d(TAG, "onConsumeFinished consume failed");
		}
		
		Log.d(TAG, "out OnConsumeFinishedListener");
	}

	/**
	 * Receives the parsed game items from loadItems, or a null list together with the error.
	 */
	public interface PaymentItemsListener {
		public void onPaymentItemsLoadFinished(IGGError error, List<IGGGameItem> items);
	}
}
