/*
 * Drives a purchase through IGGPayment and its IabHelper, from preparation through the purchase
 * screen to submission at the payment gateway, and also loads priced items. Before each test,
 * setup resets IabHelper, sets the payment key, logs in a new guest and builds a live Activity.
 * The listener writes each callback into events as a short string. awaitEvent polls that list,
 * because callbacks arrive asynchronously and a test must wait for an exact event string.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.payment.IabHelper;
import com.google.payment.Purchase;
import com.syvitia.host.ShadowDataLayer;
import com.syvitia.host.StandInServer;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.payment.IGGCurrency.Currency;
import com.syvitia.sdk.payment.IGGGameItem;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.payment.IGGPayment.IGGPurchaseFailureType;
import com.syvitia.sdk.payment.IGGPayment.PurchaseState;
import com.syvitia.sdk.payment.IGGPaymentPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends SdkTestBase {
	private static final String GATEWAY = "pay.gateway.example";
	private static final String CALLBACK = "/android/callback.php";

	private Activity activity;
	private String iggId;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUpPayment() throws Exception {
		// Starts each test from IabHelper's reset state, so purchases marked in an earlier test
		// are not seen here.
		IabHelper.reset();
		IGGSDK.sharedInstance().setPaymentKey("payment-key");
		iggId = loginNewGuest().getIGGId();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Each callback appends its arguments in a fixed shape, e.g. "finished CURRENT_PURCHASE
	 * gems_100", which is the exact text awaitEvent searches for.
	 */
	private final IGGPayment.IGGPurchaseListener listener = new IGGPayment.IGGPurchaseListener() {
		@Override
		public void onIGGPurchasePreparingFinished(boolean success, String error) {
			events.add("prepared " + success);
		}

		@Override
		public void onIGGPurchaseFinished(Purchase purchase, PurchaseState state) {
			events.add("finished " + state + " " + purchase.getSku());
		}

		@Override
		public void onIGGPurchaseFailed(IGGPurchaseFailureType type, Purchase purchase, PurchaseState state, String error) {
			events.add("failed " + type + " " + state);
		}

		@Override
		public void onIGGPurchaseCanceled(Purchase purchase, PurchaseState state) {
			events.add("canceled " + state);
		}
	};

	private void awaitEvent(String event) {
		// Polls for up to 10000 ms; on timeout the failure message lists every event seen so far.
		assertTrue(events + " lacks " + event, ShadowDataLayer.await(() -> events.contains(event), 10000));
	}

	private IGGPayment prepare(String user) {
		// Preparation starts in the constructor, so the payment is returned only after "prepared
		// true" is recorded.
		IGGPayment payment = new IGGPayment(activity, game, user, listener);
		awaitEvent("prepared true");
		return payment;
	}

	private static IGGPaymentPayload payload(String user) {
		IGGPaymentPayload payload = new IGGPaymentPayload();
		payload.setIggId(user);
		// The server id "s7" is later expected inside the submitted signed_data.
		payload.setServerId("s7");
		payload.setCharacterId("hero");
		return payload;
	}

	/** Starts the purchase screen of sku and finishes it with RESULT_OK. */
	private void buy(IGGPayment payment, String sku) {
		// pay must return true and start the purchase screen with the PURCHASE action and the sku
		// extra; passing RESULT_OK with an empty Intent to handleActivityResult completes it.
		assertTrue(payment.pay(sku, payload(iggId)));
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.payment.PURCHASE", started.intent.getAction());
		assertEquals(sku, started.intent.getStringExtra("sku"));
		payment.getIABHelper().handleActivityResult(started.requestCode, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void paidPurchaseIsDeliveredAndConsumed() throws Exception {
		IGGPayment payment = prepare(iggId);
		// The sku is marked paid before buying so the purchase completes and reaches the gateway.
		IabHelper.markPaid("gems_100");
		buy(payment, "gems_100");
		awaitEvent("finished CURRENT_PURCHASE gems_100");

		// The gateway gets the game id in the query, the user id, signed data holding the product
		// id and payload, and a non-empty signature.
		StandInServer.Received submitted = one(GATEWAY, CALLBACK);
		assertEquals(game, submitted.query.get("gameid"));
		assertEquals(iggId, submitted.fields.get("u_id"));
		assertTrue(submitted.fields.get("signed_data").contains("\"productId\":\"gems_100\""));
		assertTrue(submitted.fields.get("signed_data").contains("s7"));
		assertFalse(submitted.fields.get("signature").isEmpty());

		events.clear();
		prepare(iggId);
		// Waiting on a condition that is never true just sleeps 300 ms; after a second preparation
		// there is still one submission, so the consumed purchase is not delivered again.
		ShadowDataLayer.await(() -> false, 300);
		assertEquals(1, received(GATEWAY, CALLBACK).size());
	}

	@Test
	public void itemsAreLoadedWithTheirPricesByCurrency() throws Exception {
		// Prices are CURRENCY:price pairs separated by "|"; the second item has no TWD entry.
		StandInServer.putGameItem(game, 31, "Pile of gems", 100, 10, "USD:0.99|EUR:0.89|TWD:30");
		StandInServer.putGameItem(game, 32, "Chest of gems", 500, 0, "USD:4.99|EUR:4.49");
		AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		prepare(iggId).loadItems((error, items) -> answer.set(new Object[] { error, items }));
		@SuppressWarnings("unchecked")
		List<IGGGameItem> items = (List<IGGGameItem>) await(answer)[1];
		// The item request names the android platform in p_name.
		assertEquals("android", one("pay-fb.publisher.example", "/api/get_game_card.php").query.get("p_name"));

		assertEquals(2, items.size());
		IGGGameItem pile = items.get(0);
		assertEquals(Integer.valueOf(31), pile.getId());
		assertEquals("Pile of gems", pile.getTitle());
		assertEquals(Integer.valueOf(10), pile.getFreePoint());
		// The first item comes back selected and the second does not.
		assertTrue(pile.isSelected());
		assertFalse(items.get(1).isSelected());
		assertEquals(0.89, pile.getPurchase().getPriceByCurrency(Currency.EUR), 1e-9);
		assertEquals(30, pile.getPurchase().getPriceByCurrency(Currency.TWD), 1e-9);
		// getPrice gives the USD entry, 0.99, and the credit rate is points over that price: 100 /
		// 0.99 ≈ 101.01.
		assertEquals(0.99, pile.getPurchase().getPrice(), 1e-9);
		assertEquals(100 / 0.99, pile.getCreditRate(), 1e-9);
		assertEquals(4.49, items.get(1).getPurchase().getPriceByCurrency(Currency.EUR), 1e-9);
		// Asking for a currency missing from the price string throws.
		try {
			items.get(1).getPurchase().getPriceByCurrency(Currency.TWD);
			fail("no TWD price");
		} catch (Exception expected) {
		}
	}

	@Test
	public void itemsOfAnUnknownUserAreAnError() {
		// The session is replaced by user id 1 while the payment keeps the logged-in id, and
		// loading items then fails with a BUSINESS error and no item list.
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, "1", "key", false, "");
		AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		prepare(iggId).loadItems((error, items) -> answer.set(new Object[] { error, items }));
		Object[] result = await(answer);
		assertEquals(IGGError.Type.BUSINESS, ((IGGError) result[0]).getType());
		assertNull(result[1]);
	}
}
