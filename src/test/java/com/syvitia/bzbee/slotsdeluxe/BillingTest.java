/*
 * Robolectric tests of in-app billing, driven the way the native game would drive it: a test sends
 * purchase request 10015 with a SKU, completes or cancels the purchase screen the activity opens,
 * reads the 10016 reply and checks the callbacks that StandInServer received from the pay gateway.
 */
package com.syvitia.bzbee.slotsdeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.payment.IabHelper;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgBillingResponse;
import com.syvitia.bzbee.slotsdeluxe.utils.NetTool;
import com.syvitia.host.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Sent in as the game id and expected back as the gateway callback's gameid query value.
	 */
	private static final String GAME_ID = "1234567890";
	private static final String UNKNOWN_ID = "999";
	private SlotsDeluxe m_activity;
	private String m_iggId;

	/**
	 * IabHelper is cleared before each launch so that items marked paid or owned in another test
	 * do not carry over, and the role info then names the newly registered account.
	 */
	@Before
	public void setUp() throws Exception {
		IabHelper.reset();
		m_activity = Game.launch().get();
		m_iggId = newAccount();
		HandlerMisc.sendGameIdToJava(GAME_ID);
		roleInfo(m_iggId);
	}

	@Test
	public void purchaseIsDeliveredThenConsumed() {
		IabHelper.markPaid("gems.100");
		Game.send(10015, "gems.100");
		finish(purchaseScreen("gems.100"), Activity.RESULT_OK);
		assertEquals(0, billingReply().m_result);
		StandInServer.Received gateway = Game.received("pay.gateway.example", "/android/callback.php", 1).get(0);
		assertEquals(GAME_ID, gateway.query.get("gameid"));
		assertEquals(m_iggId, gateway.fields.get("u_id"));
		assertTrue(gateway.fields.get("signed_data").contains("\"productId\":\"gems.100\""));
		Game.send(10015, "gems.100");
		purchaseScreen("gems.100");
	}

	@Test
	public void purchaseBusyCanceledOrUnpaid() {
		Game.send(10015, "gems.100");
		Intent purchase = purchaseScreen("gems.100");
		Game.send(10015, "gems.500");
		MsgBillingResponse busy = billingReply();
		assertEquals(1, busy.m_result);
		assertTrue(busy.m_error, busy.m_error.startsWith(HandlerBilling.ERR_NOT_AVAILABLE));
		finish(purchase, Activity.RESULT_CANCELED);
		assertEquals(7, billingReply().m_result);
		Game.send(10015, "gems.100");
		finish(purchaseScreen("gems.100"), Activity.RESULT_OK);
		MsgBillingResponse unpaid = billingReply();
		assertEquals(1, unpaid.m_result);
		assertTrue(unpaid.m_error, unpaid.m_error.contains("IAB_PURCHASE"));
	}

	@Test
	public void previousPurchaseDeliveredAtStart() throws Exception {
		IabHelper.markOwned("gems.100");
		Game.launch();
		assertEquals(3, billingReply().m_result);
		assertEquals(m_iggId, Game.received("pay.gateway.example", "/android/callback.php", 1).get(0).fields.get("u_id"));
	}

	@Test
	public void refusedPreviousPurchaseResubmittedOnPay() throws Exception {
		roleInfo(UNKNOWN_ID);
		IabHelper.markOwned("gems.100");
		Game.launch();
		MsgBillingResponse refused = billingReply();
		assertEquals(4, refused.m_result);
		assertTrue(refused.m_error, refused.m_error.contains("IGG_GATEWAY"));
		Game.send(10015, "gems.100");
		assertEquals(6, billingReply().m_result);
		roleInfo(m_iggId);
		Game.send(10015, "gems.100");
		assertEquals(5, billingReply().m_result);
		assertEquals(3, StandInServer.received("pay.gateway.example", "/android/callback.php").size());
	}

	private static void roleInfo(String userId) {
		Game.send(10029, 4, "", false, userId, "payment-key");
	}

	/**
	 * Fails when the next activity started for result is not the purchase action for this SKU.
	 */
	private Intent purchaseScreen(String sku) {
		Intent purchase = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.payment.PURCHASE", purchase.getAction());
		assertEquals(sku, purchase.getStringExtra("sku"));
		return purchase;
	}

	private void finish(Intent purchase, int resultCode) {
		shadowOf(m_activity).receiveResult(purchase, resultCode, new Intent());
	}

	private static MsgBillingResponse billingReply() {
		return Game.reply(10016, new MsgBillingResponse(-1, null));
	}

	/**
	 * System.nanoTime makes every test register a different name, for example player123456789; the
	 * account's iggid is read from result in the JSON reply.
	 */
	private static String newAccount() throws Exception {
		String name = "player" + System.nanoTime();
		String reply = NetTool.httpPost("http://cgi.publisher.example/public/igg_register", new String[] {
				"m_name=" + name, "m_pass=secret77", "m_pass2=secret77", "email=" + name + "@example.com", "m_keeptime=3600" });
		return new JSONObject(reply).getJSONObject("result").getString("iggid");
	}
}
