/*
 * Checks SDK start-up and account login against the CGI host that the StandInServer answers. It
 * covers first-start and first-login notifications, guest login by device id or by an
 * IGGFakeGuest, and the restoring of a stored session without a request. It also covers how
 * verifyIfNeed treats a session that is near expiry, expired or forgotten by the server.
 * restartProcess drops the cached IGGAppProfile to simulate a new process. verify restores the
 * stored session as current and returns the three values its listener received; inMinutes builds
 * the time-to-verify strings given to IGGAccountSession.quickCreate.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.host.StandInServer;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGFakeGuest;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SdkTestBase prepares the app, a unique game id and its secret before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupAndLoginTest extends SdkTestBase {
	private static final String CGI = "cgi.publisher.example";

	/** A new process of the app: the profile is read again from the app's storage. */
	private static void restartProcess() throws Exception {
		// Clearing the private static field forces the next IGGAppProfile.sharedInstance() to
		// build a new profile, while the app's stored data stays.
		Field instance = IGGAppProfile.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static List<String> observe(String name) {
		List<String> seen = new ArrayList<String>();
		// Earlier observers of the name are dropped first, so the returned list counts only
		// notifications observed from here on.
		IGGNotificationCenter.sharedInstance().clearObservers(name);
		IGGNotificationCenter.sharedInstance().addObserver(name, n -> seen.add(n.getName()));
		return seen;
	}

	private static String inMinutes(int minutes) {
		// The L makes the product long. For 29*24*60 = 41760 minutes, 41760*60000 = 2,505,600,000
		// exceeds Integer.MAX_VALUE and would wrap in int arithmetic.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	private static Object[] verify() {
		AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		// The three listener values are returned in order; the tests below show local is true for
		// an expired session.
		IGGAccountSession.restoreAsCurrent().verifyIfNeed((local, server, data) -> answer.set(new Object[] { local, server, data }));
		return await(answer);
	}

	@Test
	public void firstStartUpIsNotifiedOnlyOnTheFirstStart() throws Exception {
		// The profile is reset before the first initialize, so this initialize counts as a first
		// start.
		restartProcess();
		List<String> seen = observe(IGGSDK.Notification.FIRST_START_UP);
		IGGSDK.sharedInstance().initialize();
		assertEquals(1, seen.size());
		assertTrue(IGGAppProfile.sharedInstance().isInitializedJustNow());

		// After a second reset the stored data shows an earlier start, so no new notification
		// arrives and isInitializedJustNow is false.
		restartProcess();
		IGGSDK.sharedInstance().initialize();
		assertEquals(1, seen.size());
		assertFalse(IGGAppProfile.sharedInstance().isInitializedJustNow());
	}

	@Test
	public void firstLoginIsNotifiedOnceAndTheLoginTimeKept() throws Exception {
		restartProcess();
		IGGSDK.sharedInstance().initialize();
		IGGNotificationCenter center = IGGNotificationCenter.sharedInstance();
		center.clearObservers(IGGSDK.Notification.FIRST_LOGIN);
		// This observer removes itself while the notification is being dispatched; the second
		// observer must still receive it exactly once.
		center.addObserver(IGGSDK.Notification.FIRST_LOGIN, new IGGNotificationCenter.Observer() {
			@Override
			public void onNotification(IGGNotification notification) {
				center.removeObserver(notification.getName(), this);
			}
		});
		List<String> seen = new ArrayList<String>();
		center.addObserver(IGGSDK.Notification.FIRST_LOGIN, n -> seen.add(n.getName()));

		loginNewGuest();
		assertEquals(1, seen.size());
		Date last = IGGAppProfile.sharedInstance().getLastLoginTime();
		assertTrue(Math.abs(System.currentTimeMillis() - last.getTime()) < 5000);

		// A second login after the first one does not notify FIRST_LOGIN again.
		loginNewGuest();
		assertEquals(1, seen.size());
	}

	@Test
	public void loginSignsInTheDeviceGuestThenRestoresItsSession() {
		Login first = new Login();
		new IGGAccountLogin().login(first);
		IGGAccountSession session = first.session("finished");
		assertEquals(IGGLoginType.GUEST, session.getLoginType());
		assertFalse(session.getIGGId().isEmpty());
		StandInServer.Received request = one(CGI, "/public/guest_user_login_igg");
		// With no stored session, login() signs in as a guest keyed by the device register id.
		assertEquals(IGGSDK.sharedInstance().getDeviceRegisterId(), request.query.get("m_guest"));
		assertEquals(game, request.query.get("m_game_id"));

		IGGAccountSession.invalidateCurrentSession();
		Login second = new Login();
		new IGGAccountLogin().login(second);
		IGGAccountSession restored = second.session("finished");
		assertEquals(session.getIGGId(), restored.getIGGId());
		assertEquals(session.getAccesskey(), restored.getAccesskey());
		// Only the first login reached the server. The second was answered from the stored
		// session, with no guest or key login request.
		assertEquals(1, received(CGI, "/public/guest_user_login_igg").size());
		assertEquals(0, received(CGI, "/public/get_iggid_by_key").size());
	}

	@Test
	public void fakeGuestLogsInWithItsOwnIdentity() throws Exception {
		IGGFakeGuest guest = IGGFakeGuest.quickCreate("sdk.test", "player-1");
		IGGAccountSession session = loginAs(guest);
		assertEquals(guest.getIdentifier(), one(CGI, "/public/guest_user_login_igg").query.get("m_guest"));
		// The fake guest's identifier is 32 lowercase hex digits, and it is sent as m_guest.
		assertTrue(guest.getIdentifier().matches("[0-9a-f]{32}"));
		assertEquals(IGGLoginType.GUEST, session.getLoginType());
		assertTrue(IGGAccountSession.currentSession.isValid());

		IGGAccountSession stored = IGGAccountSession.restoreAsCurrent();
		assertEquals(session.getIGGId(), stored.getIGGId());
		assertEquals(session.getAccesskey(), stored.getAccesskey());
		// A different fake guest gets a different iggid.
		assertNotEquals(session.getIGGId(), loginNewGuest().getIGGId());
	}

	@Test
	public void refusedGuestLoginLeavesNoSession() throws Exception {
		// With the wrong secret the m_data signature no longer matches, so the guest login is
		// refused.
		IGGSDK.sharedInstance().setSecretKey("not-the-key");
		Login login = new Login();
		new IGGAccountLogin().loginAsGuest(IGGFakeGuest.quickCreate("sdk.test", unique("p")), login);
		// A refused login still calls onLoginFinished, with a null session, and sets no current
		// session.
		assertNull(login.session("finished"));
		assertNull(IGGAccountSession.currentSession);

		IGGSDK.sharedInstance().setSecretKey(SECRET);
		// This success reply has an iggid but no access_key; the SDK still yields a null session.
		StandInServer.replyNext(CGI, "/public/guest_user_login_igg", "{\"errCode\":0,\"result\":[{\"iggid\":\"20000001\",\"login\":\"1\"}]}");
		Login partial = new Login();
		new IGGAccountLogin().loginAsGuest(IGGFakeGuest.quickCreate("sdk.test", unique("p")), partial);
		assertNull(partial.session("finished"));
	}

	@Test
	public void sessionNearExpiryIsRefreshedByKeyLogin() throws Exception {
		IGGAccountSession session = loginNewGuest();
		// Stores the same session with its time to verify only 30 minutes ahead.
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, session.getIGGId(), session.getAccesskey(), false, inMinutes(30));

		Object[] answer = verify();
		assertEquals(false, answer[0]);
		assertEquals(false, answer[1]);
		assertSame(IGGAccountSession.currentSession, answer[2]);
		// The key login sends the stored access key as signed_key.
		assertEquals(session.getAccesskey(), one(CGI, "/public/get_iggid_by_key").query.get("signed_key"));
		IGGAccountSession stored = IGGAccountSession.restoreAsCurrent();
		assertEquals(session.getIGGId(), stored.getIGGId());
		// The strings are compared as text, which follows time order because the yyyy-MM-dd
		// HH:mm:ss format is fixed-width with the largest unit first. The refreshed time must be
		// more than 29 days ahead.
		assertTrue(stored.getTimeToVerify().compareTo(inMinutes(29 * 24 * 60)) > 0);
	}

	@Test
	public void failedKeyLoginKeepsTheStoredSession() throws Exception {
		IGGAccountSession session = loginNewGuest();
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, session.getIGGId(), session.getAccesskey(), false, inMinutes(30));
		// When the key login fails, the stored access key is kept and handed to the listener.
		StandInServer.failNext(CGI, "/public/get_iggid_by_key", 1);
		Object[] answer = verify();
		assertEquals(false, answer[0]);
		assertEquals(session.getAccesskey(), ((IGGAccountSession) answer[2]).getAccesskey());

		// This reply carries only the iggid, and the stored access key is again left unchanged.
		StandInServer.replyNext(CGI, "/public/get_iggid_by_key", "{\"errCode\":0,\"result\":{\"iggid\":\"" + session.getIGGId() + "\"}}");
		assertEquals(false, verify()[1]);
		assertEquals(session.getAccesskey(), IGGAccountSession.restoreAsCurrent().getAccesskey());
	}

	@Test
	public void expiredSessionIsClearedWithoutAsking() throws Exception {
		IGGAccountSession session = loginNewGuest();
		// A time to verify one minute in the past makes local true and clears the session without
		// any key login request.
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, session.getIGGId(), session.getAccesskey(), false, inMinutes(-1));

		Object[] answer = verify();
		assertEquals(true, answer[0]);
		assertEquals(session.getIGGId(), ((IGGAccountSession) answer[2]).getIGGId());
		assertNull(IGGAccountSession.currentSession);
		assertFalse(IGGAccountSession.restoreAsCurrent().isValid());
		assertEquals(0, received(CGI, "/public/get_iggid_by_key").size());
	}

	@Test
	public void sessionTheServerForgotEndsTheLogin() throws Exception {
		IGGAccountSession session = loginNewGuest();
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, session.getIGGId(), session.getAccesskey(), false, "");
		// The server no longer knows the key. clear() runs after the earlier guest login, so the
		// counts at 547 and 550 cover only the login below.
		StandInServer.forgetKey(session.getAccesskey());
		StandInServer.clear();

		Login login = new Login();
		new IGGAccountLogin().login(login);
		// The key login finds no session, so the listener gets onLocalSessionExpired with the old
		// iggid. The stored access key is emptied, and login does not fall back to a new guest
		// login.
		assertEquals(session.getIGGId(), login.session("expired").getIGGId());
		assertEquals(1, received(CGI, "/public/get_iggid_by_key").size());
		assertNull(IGGAccountSession.currentSession);
		assertEquals("", IGGAccountSession.restoreAsCurrent().getAccesskey());
		assertEquals(0, received(CGI, "/public/guest_user_login_igg").size());
	}
}
