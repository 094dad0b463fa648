/*
 * Tests of the account SDK flows: registering and logging in IGG accounts, Google Play login and
 * binding, and binding a guest session to an existing or new account. Each helper starts an
 * asynchronous SDK call, collects its callback arguments in an AtomicReference and blocks in
 * await, which comes from SdkTestBase along with register, unique, loginNewGuest, loginAs,
 * received, one and Login. Assertions read both the callback values and
 * IGGAccountSession.currentSession, and inspect the requests StandInServer recorded on the CGI
 * host.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.syvitia.host.StandInServer;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGFakeGuest;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends SdkTestBase {
	/**
	 * Host whose recorded requests and injected failures the tests address.
	 */
	private static final String CGI = "cgi.publisher.example";
	private static final String PASS = "secret-1";

	/**
	 * Returns session, error code and detail from the login callback as one array.
	 */
	private static Object[] iggLogin(String name, String password) {
		AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		new IGGAccountLogin().loginWithIGGAccount(name, password, (s, code, detail) -> answer.set(new Object[] { s, code, detail }));
		return await(answer);
	}

	private static String bindExisting(String name, String password) {
		AtomicReference<String> answer = new AtomicReference<String>();
		// Reduces the bind callback to "ok" on success, else its error code.
		new IGGAccountBind().bindToExistingAccount(name, password, (ok, code, msg) -> answer.set(ok ? "ok" : code));
		return await(answer);
	}

	private static String bindNew(String name, String password, String email) {
		AtomicReference<String> answer = new AtomicReference<String>();
		new IGGAccountBind().bindToNewAccount(name, password, email, (ok, code, msg) -> answer.set(ok ? "ok" : code));
		return await(answer);
	}

	private static Object[] bindState(String iggid) {
		AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		// Returns the callback's error and bound flag.
		new IGGLoginService().getBindState(iggid, (error, bound) -> answer.set(new Object[] { error, bound }));
		return await(answer);
	}

	/**
	 * With an email, a "com.google" account is added first; null leaves the device without one; a
	 * fresh set-up Activity is returned either way.
	 */
	private Activity withGoogleAccount(String email) {
		if (email != null) {
			shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
		}
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String bindGoogle(String email, Activity activity) {
		AtomicReference<String> answer = new AtomicReference<String>();
		// Joins the two callback flags, e.g. "true/false".
		new IGGAccountBind().bindToGooglePlay(email, activity, (ok, withGoogle) -> answer.set(ok + "/" + withGoogle));
		return await(answer);
	}

	@Test
	public void iggAccountIsRegisteredThenLoggedIn() {
		String name = unique("user");
		// created[0] is the IGG id and created[1] the code; with false no session is started,
		// while true below logs the new account in.
		String[] created = register(name, PASS, name + "@mail.example", false);
		assertEquals("0", created[1]);
		assertTrue(created[0].matches("\\d+"));
		assertNull(IGGAccountSession.currentSession);

		Object[] login = iggLogin(name, PASS);
		assertEquals("0", login[1]);
		IGGAccountSession session = (IGGAccountSession) login[0];
		assertSame(session, IGGAccountSession.currentSession);
		assertEquals(IGGLoginType.IGG, session.getLoginType());
		assertEquals(created[0], session.getIGGId());
		assertTrue(session.isHasBind());
		// restoreAsCurrent brings back the same access key, so the login was stored.
		assertEquals(session.getAccesskey(), IGGAccountSession.restoreAsCurrent().getAccesskey());

		String other = unique("user");
		String[] immediate = register(other, PASS, other + "@mail.example", true);
		assertEquals(immediate[0], IGGAccountSession.currentSession.getIGGId());
		assertEquals(IGGLoginType.IGG, IGGAccountSession.currentSession.getLoginType());
	}

	@Test
	public void iggLoginErrorCodes() {
		String name = unique("user");
		register(name, PASS, name + "@mail.example", true);
		// An unknown name and a wrong password both give B101 and leave no session.
		assertEquals("B101", iggLogin(unique("nobody"), PASS)[1]);
		Object[] wrong = iggLogin(name, "wrong-pass");
		assertEquals("B101", wrong[1]);
		assertNull(wrong[0]);
		assertNull(IGGAccountSession.currentSession);

		// The next igg_login request fails with HTTP 500, which surfaces as B000 with the status
		// as detail.
		StandInServer.failNext(CGI, "/public/igg_login", 1);
		Object[] failed = iggLogin(name, PASS);
		assertEquals("B000", failed[1]);
		assertEquals("HTTP 500", failed[2]);
	}

	@Test
	public void iggRegisterErrorCodes() {
		String taken = unique("user");
		register(taken, PASS, "a@mail.example", false);
		// Rows are name, password, email and code: taken or too-short names give B101, empty,
		// 5-char or 33-char passwords B104, empty or @-less emails B103.
		String[][] cases = {
				{ taken, PASS, "a@mail.example", "B101" },
				{ "ab", PASS, "a@mail.example", "B101" },
				{ unique("user"), "", "a@mail.example", "B104" },
				{ unique("user"), "12345", "a@mail.example", "B104" },
				{ unique("user"), "123456789012345678901234567890123", "a@mail.example", "B104" },
				{ unique("user"), PASS, "", "B103" },
				{ unique("user"), PASS, "mail.example", "B103" } };
		for (String[] c : cases) {
			String[] answer = register(c[0], c[1], c[2], true);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], answer[1]);
			// Every failed registration returns "0" as the id.
			assertEquals("0", answer[0]);
		}
		assertNull(IGGAccountSession.currentSession);
	}

	@Test
	public void googlePlayLoginStartsABoundSession() {
		Login login = new Login();
		new IGGAccountLogin().loginWithGooglePlay("player@gmail.example", withGoogleAccount("player@gmail.example"), login);
		IGGAccountSession session = login.session("finished");
		assertEquals(IGGLoginType.GOOGLE_PLAY, session.getLoginType());
		assertTrue(session.isHasBind());
		// The restored session keeps the Google email in its extra map.
		assertEquals("player@gmail.example", IGGAccountSession.restoreAsCurrent().getExtra().get("email"));
		StandInServer.Received request = one(CGI, "/public/google_plus_login_igg");
		// The login request sends the device register id as m_guest and a non-empty Google token.
		assertEquals(IGGSDK.sharedInstance().getDeviceRegisterId(), request.fields.get("m_guest"));
		assertFalse(request.fields.get("m_google_plus_token").isEmpty());
		assertEquals(session.getAccesskey(), IGGAccountSession.currentSession.getAccesskey());
	}

	@Test
	public void googlePlayNeedsAGoogleAccountOnTheDevice() throws Exception {
		Login login = new Login();
		// With no Google account on the device no finished session arrives.
		new IGGAccountLogin().loginWithGooglePlay("none@gmail.example", withGoogleAccount(null), login);
		assertNull(login.session("finished"));

		StandInServer.replyNext(CGI, "/public/google_plus_login_igg", "{\"errCode\":0,\"result\":[{\"iggid\":\"20000001\",\"login\":\"1\"}]}");
		Login partial = new Login();
		// The canned reply above also leaves no finished session.
		new IGGAccountLogin().loginWithGooglePlay("player@gmail.example", withGoogleAccount("player@gmail.example"), partial);
		assertNull(partial.session("finished"));

		loginNewGuest();
		// Clears recorded requests so the count below covers only this bind.
		StandInServer.clear();
		assertEquals("false/false", bindGoogle("none@gmail.example", withGoogleAccount(null)));
		// Binding without a device account fails before reaching either endpoint.
		assertEquals(0, received(CGI, "/public/google_plus_login_igg").size() + received(CGI, "/public/GuestBind3rdByKey").size());
	}

	@Test
	public void guestIsBoundToGooglePlayOnce() throws Exception {
		IGGAccountSession guest = loginNewGuest();
		Activity activity = withGoogleAccount("bind@gmail.example");
		assertEquals("true/false", bindGoogle("bind@gmail.example", activity));
		assertTrue(IGGAccountSession.currentSession.isHasBind());
		assertTrue(IGGAccountSession.restoreAsCurrent().isHasBind());
		// The bind request carries the guest's access key.
		assertEquals(guest.getAccesskey(), received(CGI, "/public/GuestBind3rdByKey").get(0).fields.get("access_key"));

		// Binding the same account again returns false/true instead.
		assertEquals("false/true", bindGoogle("bind@gmail.example", activity));
	}

	@Test
	public void guestIsBoundToAnExistingAccount() throws Exception {
		String name = unique("user");
		String parent = register(name, PASS, name + "@mail.example", false)[0];
		IGGFakeGuest device = IGGFakeGuest.quickCreate("sdk.test", unique("p"));
		IGGAccountSession guest = loginAs(device);
		assertEquals(false, bindState(guest.getIGGId())[1]);

		assertEquals("ok", bindExisting(name, PASS));
		assertEquals(true, bindState(guest.getIGGId())[1]);
		// Logging in as the same device afterwards returns the parent account's IGG id.
		assertEquals(parent, loginAs(device).getIGGId());
	}

	@Test
	public void bindToExistingAccountErrorCodes() throws Exception {
		String name = unique("user");
		register(name, PASS, name + "@mail.example", false);
		IGGAccountSession guest = loginNewGuest();
		assertEquals("B101", bindExisting(unique("nobody"), PASS));
		assertEquals("B102", bindExisting(name, "wrong-pass"));
		assertEquals("B102", bindExisting(name, ""));
		assertEquals("ok", bindExisting(name, PASS));
		// B101 unknown name, B102 wrong or empty password, then ok, then B201 for repeating the
		// bind.
		assertEquals("B201", bindExisting(name, PASS));

		StandInServer.forgetKey(guest.getAccesskey());
		// Once the server forgets the guest key binding gives 100041; after a fresh IGG login it
		// gives B202.
		assertEquals("100041", bindExisting(name, PASS));
		assertEquals("0", iggLogin(name, PASS)[1]);
		assertEquals("B202", bindExisting(name, PASS));
	}

	@Test
	public void guestIsBoundToANewAccount() throws Exception {
		IGGAccountSession guest = loginNewGuest();
		String taken = unique("user");
		register(taken, PASS, taken + "@mail.example", false);
		String name = unique("user");
		// 100002 for a taken name and 100009 for a bad email, with the guest left unbound.
		assertEquals("100002", bindNew(taken, PASS, "n@mail.example"));
		assertEquals("100009", bindNew(name, PASS, "mail.example"));
		assertEquals(false, bindState(guest.getIGGId())[1]);

		assertEquals("ok", bindNew(name, PASS, "n@mail.example"));
		assertEquals(true, bindState(guest.getIGGId())[1]);
		// After binding, the new name logs into the guest's own IGG id, unlike binding to an
		// existing account, which moves the device to the parent id.
		assertEquals(guest.getIGGId(), ((IGGAccountSession) iggLogin(name, PASS)[0]).getIGGId());

		// An unknown IGG id gives a BUSINESS error and false.
		Object[] unknown = bindState("1");
		assertEquals(IGGError.Type.BUSINESS, ((IGGError) unknown[0]).getType());
		assertEquals(false, unknown[1]);
	}
}
