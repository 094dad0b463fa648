package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.host.DeviceHost;
import com.syvitia.host.ShadowDataLayer;
import com.syvitia.host.StandInServer;
import com.syvitia.sdk.IGGSDKConstant.IGGPlatform;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGFakeGuest;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;

/** Sets the SDK up as a game does, against the stand-in servers, with a game id of its own per test. */
public abstract class SdkTestBase {
	/**
	 * Registered as each test's game secret. Setting another key on the SDK makes guest logins
	 * fail.
	 */
	protected static final String SECRET = "sdk-secret-key";
	private static final AtomicInteger SEQ = new AtomicInteger();

	protected Application app;
	protected String game;

	@Before
	public void setUpSdk() throws Exception {
		app = DeviceHost.prepare();
		game = unique("g");
		IGGSDK sdk = IGGSDK.sharedInstance();
		sdk.setApplication(app);
		sdk.setGameId(game);
		sdk.setSecretKey(SECRET);
		sdk.setPlatform(IGGPlatform.IGG);
		sdk.setIDC(null);
		StandInServer.registerGame(game, SECRET);
		// Empties the request log, so received and one see only this test's requests.
		StandInServer.clear();
		// No session is current at the start.
		IGGAccountSession.invalidateCurrentSession();
	}

	/**
	 * The SDK instance is shared by all tests, so a platform switched by one test would carry into
	 * the next.
	 */
	@After
	public void restorePlatform() {
		IGGSDK.sharedInstance().setPlatform(IGGPlatform.IGG);
	}

	protected static String unique(String prefix) {
		// The counter keeps values distinct within the process. For example, the 7th call with "g"
		// at a nanoTime ending in 123456 gives "g7n123456".
		return prefix + SEQ.incrementAndGet() + "n" + System.nanoTime() % 1000000;
	}

	/** Runs the main looper until the listener has answered. */
	protected static <T> T await(AtomicReference<T> answer) {
		assertTrue("no answer in time", ShadowDataLayer.await(() -> answer.get() != null, 10000));
		return answer.get();
	}

	protected static List<StandInServer.Received> received(String host, String path) {
		return StandInServer.received(host, path);
	}

	/** The only request to host and path. */
	protected static StandInServer.Received one(String host, String path) {
		List<StandInServer.Received> list = received(host, path);
		assertEquals(host + path, 1, list.size());
		return list.get(0);
	}

	/** Keeps what a login listener was told: "finished" or "expired", and the session. */
	protected static final class Login implements IGGAccountLogin.LoginListener {
		final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();

		@Override
		public void onLoginFinished(IGGAccountSession session) {
			answer.set(new Object[] { "finished", session });
		}

		@Override
		public void onLocalSessionExpired(boolean needRecovery, IGGAccountSession session) {
			answer.set(new Object[] { "expired", session });
		}

		/**
		 * Fails unless the listener was told kind. The session may be null, as for a refused
		 * login.
		 */
		IGGAccountSession session(String kind) {
			Object[] a = await(answer);
			assertEquals(kind, a[0]);
			return (IGGAccountSession) a[1];
		}
	}

	protected static IGGAccountSession loginAs(IGGFakeGuest guest) {
		Login login = new Login();
		new IGGAccountLogin().loginAsGuest(guest, login);
		return login.session("finished");
	}

	/** Logs a new guest in; the session becomes the current one. */
	protected static IGGAccountSession loginNewGuest() throws Exception {
		IGGAccountSession session = loginAs(IGGFakeGuest.quickCreate("sdk.test", unique("p")));
		assertTrue(session.isValid());
		return session;
	}

	/** The iggid, error code and detail of a registration. */
	protected static String[] register(String name, String password, String email, boolean login) {
		AtomicReference<String[]> answer = new AtomicReference<String[]>();
		new IGGAccountLogin().registerIGGAccount(name, password, email, login,
				(iggid, code, detail) -> answer.set(new String[] { iggid, code, detail }));
		return await(answer);
	}
}
