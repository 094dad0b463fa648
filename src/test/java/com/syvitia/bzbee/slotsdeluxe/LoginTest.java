/*
 * Tests of the platform login, friends and bind messages. Each test sends request 10001, 10003 or
 * 10005 through Game.send, drives the Facebook login screen or the web dialog the activity opens,
 * and reads the matching 10002, 10004 or 10006 reply through Game.reply. In these assertions
 * result 0 is success, 1 a cancel and 2 a failure, and unknown platforms get no reply at all.
 * setUp clears the current access token and FacebookStore before launching, so every test starts
 * signed out.
 */
package com.syvitia.bzbee.slotsdeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookStore;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgPlatformBindResponse;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgPlatformFriendsResponse;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgPlatformLoginResponse;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Launched fresh in setUp; finishLoginScreen reads the activities it started.
	 */
	private SlotsDeluxe m_activity;

	@Before
	public void setUp() throws Exception {
		AccessToken.setCurrentAccessToken(null);
		FacebookStore.reset();
		m_activity = Game.launch().get();
	}

	@Test
	public void facebookLoginRepliesWithTheUsersInfo() {
		// Platform 1 goes through the Facebook login screen, which finishLoginScreen then closes
		// with a chosen user id.
		Game.send(10001, 1, true);
		finishLoginScreen(Activity.RESULT_OK, "100001");
		MsgPlatformLoginResponse r = loginReply();
		assertEquals(1, r.m_platformId);
		assertEquals(0, r.m_result);
		assertEquals("100001", r.m_userId);
		// The reply's token must be the one FacebookStore issues for that user.
		assertEquals(FacebookStore.getToken("100001"), r.m_accessToken);
		assertEquals("Alice Moreau", r.m_userName);
		assertEquals("http://graph.facebook.com/100001/picture?width=128&height=128", r.m_picUrl);
	}

	@Test
	public void facebookLoginCanceledOrFailed() {
		Game.send(10001, 1, true);
		finishLoginScreen(Activity.RESULT_CANCELED, null);
		assertEquals(1, loginReply().m_result);
		Game.send(10001, 1, true);
		// A user id the store doesn't know counts as failure, result 2, not as a cancel.
		finishLoginScreen(Activity.RESULT_OK, "555");
		assertEquals(2, loginReply().m_result);
		// An unexpired current token whose value the store rejects also yields 2, without any
		// login screen being finished.
		AccessToken.setCurrentAccessToken(new AccessToken("revoked", "100001", new Date(System.currentTimeMillis() + 60000)));
		Game.send(10001, 1, true);
		assertEquals(2, loginReply().m_result);
	}

	@Test
	public void webLoginRepliesWithTheSignedKey() {
		// Indexed by platform id, so urls[2], urls[4], urls[5] and urls[6] are the Config login
		// URLs for those platforms; slots 0, 1 and 3 are null since those ids are not checked as
		// web logins.
		String[] urls = { null, null, Config.TYPE_GOOGLE_URL, null, Config.TYPE_MSN_URL, Config.TYPE_TWITTER_URL, Config.TYPE_YAHOO_URL };
		for (int platform : new int[] { 2, 4, 5, 6 }) {
			Game.send(10001, platform, true);
			Dialog dialog = Game.latestDialog();
			assertTrue(dialog instanceof DialogOtherPlatformLogin && dialog.isShowing());
			assertEquals(urls[platform], shadowOf(Game.webView(dialog)).getLastLoadedUrl());
			// A finished page whose URL starts with SIGNED_URL_START passes the rest as the key,
			// so "key2" comes back as m_iggAccessToken and the dialog closes.
			Game.pageFinished(dialog, Config.SIGNED_URL_START + "key" + platform);
			MsgPlatformLoginResponse r = loginReply();
			assertEquals(platform, r.m_platformId);
			assertEquals(0, r.m_result);
			assertEquals("key" + platform, r.m_iggAccessToken);
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void webLoginCanceledEmptyKeyOrUnknownPlatform() {
		Game.send(10001, 6, true);
		// Back on the login dialog is a cancel, result 1, with the platform id still echoed.
		Game.latestDialog().onBackPressed();
		MsgPlatformLoginResponse r = loginReply();
		assertEquals(6, r.m_platformId);
		assertEquals(1, r.m_result);
		Game.send(10001, 2, true);
		// The bare prefix leaves an empty key, which counts as failure, result 2.
		Game.pageFinished(Game.latestDialog(), Config.SIGNED_URL_START);
		assertEquals(2, loginReply().m_result);
		Game.send(10001, 3, true);
		// Platform 3 has no login path, so no 10002 reply is posted.
		assertTrue(Game.noReply(10002));
	}

	@Test
	public void facebookFriendsWhoUseTheApp() {
		// A token for 100001 valid for one minute, so the friends request runs signed in.
		AccessToken.setCurrentAccessToken(new AccessToken(FacebookStore.getToken("100001"), "100001", new Date(System.currentTimeMillis() + 60000)));
		Game.send(10003, 1, "20000001");
		MsgPlatformFriendsResponse r = friendsReply();
		assertEquals(1, r.m_platformId);
		assertEquals("20000001", r.m_iggId);
		// Exactly one friend, 100002, is expected back.
		assertEquals(1, r.m_friends.size());
		assertEquals("100002", r.m_friends.get(0).id);
		assertEquals("Bruno Keller", r.m_friends.get(0).name);
		assertEquals("http://graph.facebook.com/100002/picture?width=128&height=128", r.m_friends.get(0).picUrl);
	}

	@Test
	public void friendsEmptyForOtherPlatformsOrWithoutLogin() {
		// A non-Facebook platform still replies, with an empty list and the platform and IGG id
		// echoed.
		Game.send(10003, 5, "20000001");
		MsgPlatformFriendsResponse r = friendsReply();
		assertEquals(5, r.m_platformId);
		assertEquals("20000001", r.m_iggId);
		assertTrue(r.m_friends.isEmpty());
		// Platform 1 without a current token, cleared in setUp, also gives an empty list rather
		// than no reply.
		Game.send(10003, 1, "20000001");
		assertTrue(friendsReply().m_friends.isEmpty());
		Game.send(10003, 9, "20000001");
		// Unknown platform 9 gets no 10004 reply.
		assertTrue(Game.noReply(10004));
	}

	@Test
	public void bindPageSucceeds() {
		Game.send(10005, 2, "20000001", "access-1");
		Dialog dialog = Game.latestDialog();
		assertTrue(dialog instanceof DialogPlatformBind && dialog.isShowing());
		// The bind page is GOOGLE_BIND_IGG with the access key filled in by String.format.
		assertEquals(String.format(Config.GOOGLE_BIND_IGG, "access-1"), shadowOf(Game.webView(dialog)).getLastLoadedUrl());
		// Reaching IGG_BIND_ACCOUNT_SUCCESS closes the dialog and replies 0 with the IGG id and
		// key echoed.
		Game.pageFinished(dialog, Config.IGG_BIND_ACCOUNT_SUCCESS);
		MsgPlatformBindResponse r = bindReply();
		assertEquals(2, r.m_platformId);
		assertEquals(0, r.m_result);
		assertEquals("20000001", r.m_iggId);
		assertEquals("access-1", r.m_iggAccessToken);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void bindFailedCanceledOrUnknownPlatform() {
		Game.send(10005, 1, "20000001", "access-1");
		Dialog dialog = Game.latestDialog();
		assertEquals(String.format(Config.FACEBOOK_BIND_IGG, "access-1"), shadowOf(Game.webView(dialog)).getLastLoadedUrl());
		Game.pageFinished(dialog, Config.IGG_BIND_ACCOUNT_FAILED);
		// IGG_BIND_ACCOUNT_FAILED gives result 2.
		assertEquals(2, bindReply().m_result);
		Game.send(10005, 5, "20000001", "access-1");
		// Back on the bind dialog gives result 1 with platform 5 echoed.
		Game.latestDialog().onBackPressed();
		MsgPlatformBindResponse r = bindReply();
		assertEquals(5, r.m_platformId);
		assertEquals(1, r.m_result);
		Game.send(10005, 3, "20000001", "access-1");
		// Platform 3 gets no bind reply.
		assertTrue(Game.noReply(10006));
	}

	/**
	 * Closes the Facebook login screen started for a result, feeding back resultCode and, when
	 * userId is given, a "user_id" extra; call it only after a platform 1 login request, or there
	 * is no started screen to read.
	 */
	private void finishLoginScreen(int resultCode, String userId) {
		Intent login = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.LOGIN", login.getAction());
		// A screen closed with Back gives no data.
		shadowOf(m_activity).receiveResult(login, resultCode, userId == null ? null : new Intent().putExtra("user_id", userId));
	}

	private static MsgPlatformLoginResponse loginReply() {
		// Each reply helper names the reply number and passes a blank instance of the expected
		// message type; the returned object holds the fields the tests check.
		return Game.reply(10002, new MsgPlatformLoginResponse(0, 0, null, null, null, null, null));
	}

	private static MsgPlatformFriendsResponse friendsReply() {
		return Game.reply(10004, new MsgPlatformFriendsResponse(0, null));
	}

	private static MsgPlatformBindResponse bindReply() {
		return Game.reply(10006, new MsgPlatformBindResponse(0, 0, null, null));
	}
}
