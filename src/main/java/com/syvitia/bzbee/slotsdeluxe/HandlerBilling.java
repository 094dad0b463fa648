/*
 * Connects the game's message system to the payment SDK. One static instance registers in its
 * constructor for MSG_LOC_BILLING_REQUEST, so MsgMgr routes each billing request to
 * onRequestBilling, which calls pay(). The SDK's asynchronous purchase callbacks come back as
 * MsgBillingResponse codes sent through MsgMgr. updateIggPayment stores the game id, user id and
 * key in m_IggPaymentCache and creates or updates the payment object. initialize disposes that
 * object and rebuilds it from the cache for the new activity; because creation uses m_Activity,
 * initialize must run before updateIggPayment first builds it. onActivityResult passes
 * purchase-flow results to the SDK's billing helper.
 */
package com.syvitia.bzbee.slotsdeluxe;

import android.content.Intent;
import android.util.Log;

import com.google.payment.Purchase;
import com.syvitia.bzbee.slotsdeluxe.msgs.IMsgHandler;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgBillingRequest;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgBillingResponse;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgIds;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.IGGPayment.IGGPurchaseFailureType;
import com.syvitia.sdk.payment.IGGPayment.IGGPurchaseListener;
import com.syvitia.sdk.payment.IGGPayment.PurchaseState;
import com.syvitia.sdk.payment.IGGPaymentPayload;

public class HandlerBilling extends IMsgHandler {

	/**
	 * These codes begin the response text, e.g. ERR_FAILED gives "2 " followed by the failure type
	 * and any detail in parentheses.
	 */
	public static final String ERR_NOT_AVAILABLE = "1";
	public static final String ERR_FAILED = "2";
	public static final String NO_ERROR = "0";

	/**
	 * Outlives disposeIggPayment, so initialize can rebuild the payment object after the activity
	 * is recreated.
	 */
	class IggPaymentCache {
		public String gameId;
		public String iggId;
		public String androidPaymentKey;
	}

	public static final String TAG = "HandlerBilling";
	/**
	 * Created eagerly, so the message registration in the constructor happens when this class is
	 * first loaded.
	 */
	private static HandlerBilling s_Instance = new HandlerBilling();
	private SlotsDeluxe m_Activity = null;

	private IGGPayment m_IggPayment = null;
	public IggPaymentCache m_IggPaymentCache = null;

	public static HandlerBilling getInstance() {
		return s_Instance;
	}

	public HandlerBilling() {
		// The handler is named by string, so this literal must be kept in step with the
		// onRequestBilling method name.
		MsgMgr.getInstance().registerMessage(MsgIds.MSG_LOC_BILLING_REQUEST, this,
				"onRequestBilling");
	}

	public boolean initialize(SlotsDeluxe parentActivity) {
		m_Activity = parentActivity;

		// Always dropping the old object first means no payment object outlives the activity it
		// was built with.
		disposeIggPayment();

		// The igg payment will be created when the cached information exists.
		if (null != m_IggPaymentCache) {
			updateIggPayment(m_IggPaymentCache.gameId, m_IggPaymentCache.iggId,
					m_IggPaymentCache.androidPaymentKey);
		}

		return true;
	}

	public void updateIggPayment(String gameId, String iggId,
			String androidPaymentKey) {
		// A fresh cache object replaces the old one on every call, so initialize always rebuilds
		// from the latest values.
		m_IggPaymentCache = new IggPaymentCache();
		m_IggPaymentCache.gameId = gameId;
		m_IggPaymentCache.iggId = iggId;
		m_IggPaymentCache.androidPaymentKey = androidPaymentKey;

		IGGSDK.sharedInstance().setPaymentKey(androidPaymentKey);

		// Only the first creation installs the listener. Later calls reuse the existing object and
		// update just its key, game id and user id in the else branch.
		if (null == m_IggPayment) {
			// Response codes: 0 succeeded, 1 failed, 3 previous succeeded,
			// 4 previous failed, 5 resubmit succeeded, 6 resubmit failed,
			// 7 user canceled
			m_IggPayment = new IGGPayment(m_Activity, gameId, iggId,
					new IGGPurchaseListener() {

						public void onIGGPurchasePreparingFinished(
								boolean success, String strReason) {
							if (success)
								Log.d("billing", "iggpayment setup succeeded");
							else
								Log.d("billing", "iggpayment setup failed");
						}

						public void onIGGPurchaseFinished(Purchase purchase,
								PurchaseState eState) {
							// Success codes: CURRENT_PURCHASE sends 0, PREVIOUS_PURCHASE_RESUBMIT
							// sends 5, PREVIOUS_PURCHASE sends 3. Any other state sends no
							// message.
							if (eState == PurchaseState.CURRENT_PURCHASE) {
								MsgBillingResponse msgResponse = new MsgBillingResponse(
										0, NO_ERROR);
								MsgMgr.getInstance().sendMessage(msgResponse);
							} else if (eState == PurchaseState.PREVIOUS_PURCHASE_RESUBMIT) {
								MsgBillingResponse msgResponse = new MsgBillingResponse(
										5, NO_ERROR);
								MsgMgr.getInstance().sendMessage(msgResponse);
							} else if (eState == PurchaseState.PREVIOUS_PURCHASE) {
								MsgBillingResponse msgResponse = new MsgBillingResponse(
										3, NO_ERROR);
								MsgMgr.getInstance().sendMessage(msgResponse);
							}
						}

						public void onIGGPurchaseFailed(
								IGGPurchaseFailureType eType, Purchase purchase,
								PurchaseState eState, String strDetail) {
							// With detail "abc", the response text becomes "2 " + the failure
							// type's toString() + "(abc)"; with null detail, the parentheses are
							// left out.
							String additionalInfo = "";
							if (null != strDetail) {
								additionalInfo = "(" + strDetail + ")";
							}

							// Failure codes follow the same states as success: CURRENT_PURCHASE
							// sends 1, PREVIOUS_PURCHASE_RESUBMIT sends 6, PREVIOUS_PURCHASE sends
							// 4.
							if (eState == PurchaseState.CURRENT_PURCHASE) {
								MsgBillingResponse msgResponse = new MsgBillingResponse(
										1, ERR_FAILED + " "
												+ eType.toString()
												+ additionalInfo
										);
								MsgMgr.getInstance().sendMessage(msgResponse);
							} else if (eState == PurchaseState.PREVIOUS_PURCHASE_RESUBMIT) {
								MsgBillingResponse msgResponse = new MsgBillingResponse(
										6, ERR_FAILED + " "
												+ eType.toString()
												+ additionalInfo
										);
								MsgMgr.getInstance().sendMessage(msgResponse);
							} else if (eState == PurchaseState.PREVIOUS_PURCHASE) {
								MsgBillingResponse msgResponse = new MsgBillingResponse(
										4, ERR_FAILED + " "
												+ eType.toString()
												+ additionalInfo
										);
								MsgMgr.getInstance().sendMessage(msgResponse);
							}
						}

						@Override
						public void onIGGPurchaseCanceled(Purchase purchase,
								PurchaseState eState) {
							// Sends 7 whatever the purchase state.
							MsgBillingResponse msgResponse = new MsgBillingResponse(
									7, NO_ERROR);
							MsgMgr.getInstance().sendMessage(msgResponse);
						}
					});
		} else {
			IGGSDK.sharedInstance().setPaymentKey(androidPaymentKey);
			m_IggPayment.setGameId(gameId);
			m_IggPayment.setIggId(iggId);
		}
	}

	public void terminate() {
		disposeIggPayment();
	}
	
	private void disposeIggPayment() {
		if (null != m_IggPayment) {
			// Setting the field to null makes later billing requests answer at once with
			// "1(iggpayment is null)" until updateIggPayment or initialize builds a new object.
			m_IggPayment.finalize();
			m_IggPayment = null;
		}
	}

	public void onRequestBilling(int msgId, RawDataInputStream dataReader) {
		// The request is decoded from the stream first; only its itemId is used.
		MsgBillingRequest msg = new MsgBillingRequest(dataReader);

		if (null != m_IggPayment) {
			// The items in headers of the request for charging, all values
			// can be customized.
			IGGPaymentPayload payLoad = new IGGPaymentPayload();
			// The user id comes from HandlerMisc's current value rather than the cached iggId, and
			// the character and server ids are fixed at "0".
			payLoad.setIggId(HandlerMisc.getInstance().getCurrentIggId());
			payLoad.setCharacterId("0");
			payLoad.setServerId("0");

			boolean bResult = m_IggPayment
					.pay(msg.itemId, payLoad);

			// Only a false return is answered here. When pay() returns true, the outcome comes
			// later through the listener callbacks.
			if (!bResult) {
				MsgBillingResponse msgResponse = new MsgBillingResponse(
						1, ERR_NOT_AVAILABLE + "(pay return false)");
				MsgMgr.getInstance().sendMessage(msgResponse);
			}
		} else {
			MsgBillingResponse msgResponse = new MsgBillingResponse(
					1, ERR_NOT_AVAILABLE + "(iggpayment is null)");
			MsgMgr.getInstance().sendMessage(msgResponse);
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// Returns false when there is no payment object or billing helper, or when the helper does
		// not handle the result, so the caller can deal with the result itself.
		return m_IggPayment != null
				&& m_IggPayment.getIABHelper() != null
				&& m_IggPayment.getIABHelper().handleActivityResult(
						requestCode, resultCode, data);
	}
}
