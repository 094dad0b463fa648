/*
 * Drives the SDK's push paths under Robolectric and checks them through the requests the
 * StandInServer records. It covers device registration when push is initialized on the default and
 * M176 platforms, arrival and read marks for incoming messages, and the notification a delivered
 * message shows. It also covers IGGMobileDeviceService's register, update, unregister, user and
 * message-type calls. Each asynchronous call is brought back to the test thread by a listener that
 * fills an AtomicReference, which await from SdkTestBase then waits on. Tests that need an iggid
 * in a request first make a current session, by a guest login or by IGGAccountSession.quickCreate.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.syvitia.host.ShadowDataLayer;
import com.syvitia.host.StandInServer;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.IGGSDKConstant.IGGPlatform;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.push.IGGGCMIntentService;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGGcmBroadcastReceiver;
import com.syvitia.sdk.push.IGGGeTuiIntentService;
import com.syvitia.sdk.push.IGGPushNotification;
import com.syvitia.sdk.service.IGGMobileDeviceService;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test runs after SdkTestBase.setUpSdk, so every test has its own game id and starts with an
 * empty record of received requests.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends SdkTestBase {
	/**
	 * Requests on the default platform go to this host; the tests look requests up by host and
	 * path.
	 */
	private static final String PUSH = "push.publisher.example";
	/**
	 * Once the platform is M176, push requests go to this host instead.
	 */
	private static final String M176_PUSH = "push.m.partner.example";
	private static final String REGISTER = "/api/register_device.php";
	private static final String MARK = "/api/set_msg_opened.php";

	/** Delivers a GCM intent as the system does: through the SDK's receiver to the service it starts. */
	private void deliver(Intent intent) {
		// The receiver is called directly with the application as its context; it is expected to
		// hand the intent on by starting a service rather than by handling it itself.
		new IGGGcmBroadcastReceiver().onReceive(app, intent);
		// Robolectric's shadow removes and returns the next service-start intent, so each deliver
		// consumes exactly one start.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(IGGGCMIntentService.class.getName(), started.getComponent().getClassName());
		// handleIntent runs the IntentService's onHandleIntent synchronously on the test thread,
		// so by the time deliver returns the message has been processed.
		Robolectric.buildIntentService(IGGGCMIntentService.class, started).create().handleIntent();
	}

	/**
	 * Waits until at least count requests to host and path are recorded, failing with host+path as
	 * the message. It returns the whole list, which may hold more than count entries.
	 */
	private static List<StandInServer.Received> awaitRequests(String host, String path, int count) {
		assertTrue(host + path, ShadowDataLayer.await(() -> received(host, path).size() >= count, 10000));
		return received(host, path);
	}

	/**
	 * Returns the IGGError the listener received. Because await waits for a non-null value, a
	 * listener answering with a null error would make the call fail on timeout.
	 */
	private static IGGError deviceCall(boolean register, String regId) {
		AtomicReference<IGGError> answer = new AtomicReference<IGGError>();
		if (register) {
			new IGGMobileDeviceService().registerDevice(regId, answer::set);
		} else {
			new IGGMobileDeviceService().unregisterDevice(regId, answer::set);
		}
		return await(answer);
	}

	/**
	 * Keeps only the success flag and drops the error. A null flag would also end in the timeout
	 * failure.
	 */
	private static Boolean mark(String qid, String state) {
		AtomicReference<Boolean> answer = new AtomicReference<Boolean>();
		new IGGMobileDeviceService().markMessage(qid, state, (error, success) -> answer.set(success));
		return await(answer);
	}

	/**
	 * Packing error and types into one array gives await a non-null value even when types is null,
	 * as in the failing cases of messageTypesAreLoaded.
	 */
	private static Object[] messageTypes() {
		AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		new IGGMobileDeviceService().loadMessageTypes((error, types) -> answer.set(new Object[] { error, types }));
		return await(answer);
	}

	@Test
	public void gcmRegistersTheDeviceOnInitializeAndDropsItOnUninitialize() throws Exception {
		// A logged-in guest is needed so that the register request can carry its iggid.
		String iggid = loginNewGuest().getIGGId();
		IGGSDK.sharedInstance().setGCMSenderId("424242");
		SharedPreferences stored = app.getSharedPreferences("GCMInfo_file", Context.MODE_PRIVATE);
		IGGPushNotification push = new IGGPushNotification();
		push.uninitialize();

		push.initialize();
		// The registration id appears in the GCMInfo_file preferences asynchronously; the test
		// waits for it before reading the request.
		assertTrue(ShadowDataLayer.await(() -> !stored.getString("registration_id", "").isEmpty(), 10000));
		// one() also checks that initialize produced exactly one register request so far.
		Map<String, String> sent = one(PUSH, REGISTER).fields;
		assertEquals(stored.getString("registration_id", ""), sent.get("d_regid"));
		assertEquals(iggid, sent.get("iggid"));
		assertEquals(game, sent.get("g_id"));
		assertEquals("3", sent.get("d_type"));

		// After initialize, uninitialize and a second initialize, the second recorded register
		// request must carry the same regid as the first.
		push.initialize();
		push.uninitialize();
		assertEquals("", stored.getString("registration_id", ""));
		push.initialize();
		assertEquals(sent.get("d_regid"), awaitRequests(PUSH, REGISTER, 2).get(1).fields.get("d_regid"));
	}

	@Test
	public void gcmMessageIsMarkedArrivedAndNotified() {
		String qid = unique("q");
		// This intent has no action and its message_type is deleted_messages; the test expects it
		// to show no notification.
		deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("msg", "gone").putExtra("m_qid", qid));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());

		// A RECEIVE intent with msg and m_qid is expected to send an arrival mark and to post a
		// notification whose ticker is msg and whose title is the app name.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Your daily bonus is ready").putExtra("m_qid", qid));
		Map<String, String> sent = awaitRequests(PUSH, MARK, 1).get(0).fields;
		assertEquals(qid, sent.get("qid"));
		assertEquals("2", sent.get("q_status"));
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals("Your daily bonus is ready", shown.tickerText.toString());
		assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void geTuiRegistersANewClientIdOnceAndMarksMessages() throws Exception {
		String iggid = loginNewGuest().getIGGId();
		// Switches push requests to M176_PUSH; SdkTestBase.restorePlatform resets the platform
		// after the test.
		IGGSDK.sharedInstance().setPlatform(IGGPlatform.M176);
		String action = "com.igexin.sdk.action." + app.getPackageName();
		// The receiver has to be registered for the package-specific action, or the broadcast at
		// 146 reaches nothing.
		app.registerReceiver(new IGGGeTuiIntentService(), new IntentFilter(action));
		IGGPushNotification push = new IGGPushNotification();
		push.uninitialize();

		push.initialize();
		Map<String, String> sent = awaitRequests(M176_PUSH, REGISTER, 1).get(0).fields;
		// The client id that was sent is the one stored under regId in the getui_push_message
		// preferences.
		assertEquals(app.getSharedPreferences("getui_push_message", Context.MODE_PRIVATE).getString("regId", ""), sent.get("d_regid"));
		assertEquals(iggid, sent.get("iggid"));
		push.uninitialize();
		push.initialize();
		// The condition is never true, so this only lets 300 ms pass for any stray register
		// request. With uninitialize and initialize run again, the count must still be 1: an
		// already registered client id is not sent again.
		ShadowDataLayer.await(() -> false, 300);
		assertEquals(1, received(M176_PUSH, REGISTER).size());

		String qid = unique("q");
		byte[] payload = ("{\"m_qid\":\"" + qid + "\",\"msg\":\"hi\"}").getBytes(StandardCharsets.UTF_8);
		// The payload is sent as UTF-8 JSON bytes with action extra 10001, and the test expects it
		// to produce an arrival mark for m_qid.
		app.sendBroadcast(new Intent(action).putExtra("action", 10001).putExtra("payload", payload));
		Map<String, String> marked = awaitRequests(M176_PUSH, MARK, 1).get(0).fields;
		assertEquals(qid, marked.get("qid"));
		assertEquals("2", marked.get("q_status"));
	}

	@Test
	public void messagesAreMarked() {
		String qid = unique("q");
		assertEquals(true, mark(qid, IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL));
		// onMessageRead sends a second mark for the same qid, and the test expects q_status 4 in
		// it.
		IGGGCMPushNotification.sharedInstance().onMessageRead(qid);
		assertEquals("4", awaitRequests(PUSH, MARK, 2).get(1).fields.get("q_status"));
		// A mark with state "3" answers false.
		assertEquals(false, mark(qid, "3"));
		// failNext makes the next request to that path fail; the same mark that succeeded at 155
		// then answers false.
		StandInServer.failNext(PUSH, MARK, 1);
		assertEquals(false, mark(qid, IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL));
	}

	@Test
	public void teardownBeforeInitializeAndWithAReceiverRegisteredTwice() throws Exception {
		// The constructor is private, so reflection makes a separate instance rather than the
		// shared one.
		Constructor<IGGGCMPushNotification> create = IGGGCMPushNotification.class.getDeclaredConstructor();
		create.setAccessible(true);
		IGGGCMPushNotification push = create.newInstance();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		push.registerReceiver(receiver);
		// The same receiver is registered twice, then onDestroy runs. Teardown must neither throw
		// nor leave any receiver for the notification action.
		push.registerReceiver(receiver);
		push.onDestroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.syvitia.sdk.push.NOTIFICATION_ACTION")));
	}

	@Test
	public void deviceIsRegisteredUpdatedAndUnregistered() {
		// quickCreate makes a session without contacting the server; its iggid shows up in the
		// register request, as 185 checks.
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, "20007777", "key", false, "");
		assertSame(IGGError.Type.NONE, deviceCall(true, "reg-a").getType());
		Map<String, String> sent = one(PUSH, REGISTER).fields;
		assertEquals("reg-a", sent.get("d_regid"));
		assertEquals("20007777", sent.get("iggid"));
		assertEquals("US", sent.get("d_country"));

		IGGMobileDeviceInfo info = new IGGMobileDeviceInfo();
		info.setD_regid("reg-a");
		AtomicReference<IGGError> updated = new AtomicReference<IGGError>();
		// The request keeps the old id from info as d_regid and sends the replacement as
		// new_regid.
		new IGGMobileDeviceService().updateRegisterDevice(info, "reg-b", "1", updated::set);
		assertSame(IGGError.Type.NONE, await(updated).getType());
		sent = one(PUSH, "/api/set_device.php").fields;
		assertEquals("reg-a", sent.get("d_regid"));
		assertEquals("reg-b", sent.get("new_regid"));

		assertSame(IGGError.Type.NONE, deviceCall(false, "reg-b").getType());
		assertEquals("reg-b", one(PUSH, "/api/unregister_device.php").fields.get("d_regid"));

		StandInServer.failNext(PUSH, REGISTER, 1);
		// When the server fails, the listener gets a REMOTE error.
		assertSame(IGGError.Type.REMOTE, deviceCall(true, "reg-c").getType());
	}

	@Test
	public void userIsUpdated() {
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, "20008888", "key", false, "");
		AtomicReference<IGGError> answer = new AtomicReference<IGGError>();
		new IGGMobileDeviceService().updateUser("1,3", answer::set);
		assertSame(IGGError.Type.NONE, await(answer).getType());
		Map<String, String> sent = one(PUSH, "/api/set_user.php").fields;
		assertEquals("20008888", sent.get("iggid"));
		assertEquals(game, sent.get("g_id"));
		assertEquals("1,3", sent.get("mt_ids"));
		// last_login_time is parsed as milliseconds since the epoch and must fall within 10 s of
		// the test's clock.
		assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(sent.get("last_login_time"))) < 10000);
	}

	@Test
	public void messageTypesAreLoaded() {
		// Gives the current game two message types on the server, in this order.
		StandInServer.putMessageTypes(game, "news", "gift");
		Object[] loaded = messageTypes();
		assertSame(IGGError.Type.NONE, ((IGGError) loaded[0]).getType());
		assertArrayEquals(new String[] { "news", "gift" }, (String[]) loaded[1]);

		// A new unique game id has no types, so the call answers with a BUSINESS error and null
		// types; 228 shows the request was still sent.
		IGGSDK.sharedInstance().setGameId(unique("g"));
		Object[] none = messageTypes();
		assertSame(IGGError.Type.BUSINESS, ((IGGError) none[0]).getType());
		assertNull(none[1]);
		assertFalse(received(PUSH, "/api/get_msg_type.php").isEmpty());

		StandInServer.failNext(PUSH, "/api/get_msg_type.php", 1);
		Object[] failed = messageTypes();
		assertSame(IGGError.Type.REMOTE, ((IGGError) failed[0]).getType());
		assertNull(failed[1]);
	}
}
