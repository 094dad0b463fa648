/*
 * Tests of FBUtils: app requests sent through the request screen, listed and deleted, invitable
 * friends, and login state that follows the current access token. setUp resets FacebookStore,
 * signs in as 100001 with a one-minute token and launches the activity, because sendAppRequest
 * starts a screen for result on it. FBUtils answers through callbacks, so each helper stores the
 * outcome in an AtomicReference and polls with Game.await until it is set.
 */
package com.syvitia.bzbee.slotsdeluxe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookStore;
import com.syvitia.bzbee.slotsdeluxe.Game;
import com.syvitia.bzbee.slotsdeluxe.SlotsDeluxe;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private final FBUtils m_fb = FBUtils.getInstance();
	private SlotsDeluxe m_activity;

	@Before
	public void setUp() throws Exception {
		FacebookStore.reset();
		signIn("100001", 60000);
		m_activity = Game.launch().get();
	}

	@Test
	public void sendAppRequestThroughRequestScreen() {
		assertEquals("success", sendRequest("100003", Activity.RESULT_OK));
		// Switching the token to the recipient lets appRequests list what 100003 received.
		signIn("100003", 60000);
		ArrayList<FBUtils.AppRequest> requests = appRequests();
		assertEquals(1, requests.size());
		assertEquals("100001", requests.get(0).from_id);
		assertEquals("Join me", requests.get(0).title);
		assertEquals("Spin with me", requests.get(0).message);
		assertEquals("gift:coins:500", requests.get(0).data);
	}

	@Test
	public void appRequestCanceledOrToUnknownUser() {
		assertEquals("cancel", sendRequest("100003", Activity.RESULT_CANCELED));
		// Cancelling the screen gives "cancel"; an unknown recipient gives "error" even with
		// RESULT_OK.
		assertEquals("error", sendRequest("555", Activity.RESULT_OK));
	}

	@Test
	public void appRequestsToTheUser() {
		ArrayList<FBUtils.AppRequest> requests = appRequests();
		assertEquals(1, requests.size());
		FBUtils.AppRequest request = requests.get(0);
		// After the reset, user 100001 has exactly one pending request, id 900001.
		assertEquals("900001", request.id);
		assertEquals("100002", request.from_id);
		assertEquals("Bruno Keller", request.from_name);
		assertEquals("http://graph.facebook.com/100002/picture?width=128&height=128", request.from_icon);
		assertEquals("Free spins", request.title);
		assertEquals("gift:spins:10", request.data);
	}

	@Test
	public void deleteAppRequestOnce() {
		assertEquals("success", deleteRequest("900001"));
		assertTrue(appRequests().isEmpty());
		// The first delete removed the request, so deleting the same id again fails.
		assertEquals("error", deleteRequest("900001"));
	}

	@Test
	public void invitableFriendsDoNotUseTheApp() {
		AtomicReference<ArrayList<FBUtils.AppFriend>> friends = new AtomicReference<>();
		m_fb.getInvitableFriends(new FBUtils.GetFriendsCallback() {
			public void onSuccess(ArrayList<FBUtils.AppFriend> list) {
				friends.set(list);
			}

			public void onError(String err) {
			}
		});
		// Only onSuccess sets the reference, so an error would leave it null and the wait would
		// never succeed.
		Game.await(() -> friends.get() != null);
		// Two invitable friends, 100003 then 100004, in that order.
		assertEquals(2, friends.get().size());
		assertEquals("100003", friends.get().get(0).id);
		assertEquals("Chiara Lind", friends.get().get(0).name);
		assertEquals("http://graph.facebook.com/100003/picture?width=128&height=128", friends.get().get(0).picUrl);
		assertEquals("100004", friends.get().get(1).id);
	}

	@Test
	public void loginStateFollowsTheToken() {
		assertTrue(m_fb.isLogin());
		assertTrue(FBUtils.hasFacebookCache());
		assertEquals("100001", m_fb.getUserId());
		// logout clears login state, the cache flag and the user id together.
		m_fb.logout();
		assertFalse(m_fb.isLogin());
		assertFalse(FBUtils.hasFacebookCache());
		assertNull(m_fb.getUserId());
		// A token that expired a second ago counts as logged out, the same as after logout.
		signIn("100001", -1000);
		assertFalse(m_fb.isLogin());
		assertFalse(FBUtils.hasFacebookCache());
		assertNull(m_fb.getUserId());
	}

	/**
	 * Sets a current token for userId using FacebookStore's token, expiring lifetimeMs from now; a
	 * negative lifetime makes it already expired.
	 */
	private static void signIn(String userId, long lifetimeMs) {
		AccessToken.setCurrentAccessToken(new AccessToken(FacebookStore.getToken(userId), userId, new Date(System.currentTimeMillis() + lifetimeMs)));
	}

	private String sendRequest(String to, int resultCode) {
		AtomicReference<String> outcome = new AtomicReference<>();
		m_fb.sendAppRequest(to, "Join me", "Spin with me", "gift:coins:500", new FBUtils.Callback() {
			public void onSuccess() {
				outcome.set("success");
			}

			public void onCancel() {
				outcome.set("cancel");
			}

			public void onError(String err) {
				outcome.set("error");
			}
		});
		// The request screen must carry the recipient in its "to" extra; the result code fed back
		// then decides success or cancel.
		Intent screen = shadowOf(m_activity).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.GAME_REQUEST", screen.getAction());
		assertEquals(to, screen.getStringExtra("to"));
		shadowOf(m_activity).receiveResult(screen, resultCode, new Intent());
		Game.await(() -> outcome.get() != null);
		return outcome.get();
	}

	/**
	 * Waits for the delete callback and returns "success" or "error".
	 */
	private String deleteRequest(String id) {
		AtomicReference<String> outcome = new AtomicReference<>();
		m_fb.deleteAppRequest(id, new FBUtils.Callback2() {
			public void onSuccess() {
				outcome.set("success");
			}

			public void onError(String err) {
				outcome.set("error");
			}
		});
		Game.await(() -> outcome.get() != null);
		return outcome.get();
	}

	/**
	 * Waits for the request list; like invitable friends, an error would leave it null.
	 */
	private ArrayList<FBUtils.AppRequest> appRequests() {
		AtomicReference<ArrayList<FBUtils.AppRequest>> requests = new AtomicReference<>();
		m_fb.getAppRequests(new FBUtils.GetAppRequestsCallback() {
			public void onSuccess(ArrayList<FBUtils.AppRequest> list) {
				requests.set(list);
			}

			public void onError(String err) {
			}
		});
		Game.await(() -> requests.get() != null);
		return requests.get();
	}
}
