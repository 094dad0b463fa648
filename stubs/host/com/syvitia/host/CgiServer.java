// Stand-in for the publisher's account CGI (cgi.publisher.example:9000): guests, IGG accounts,
// Google logins, binds and the access keys it issues, all kept in memory.
package com.syvitia.host;

import static com.syvitia.host.StandInServer.empty;
import static com.syvitia.host.StandInServer.json;
import static com.syvitia.host.StandInServer.md5;
import static com.syvitia.host.StandInServer.obj;

import com.syvitia.host.StandInServer.Reply;
import com.syvitia.host.StandInServer.Req;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class CgiServer {
	/** An IGG id and what is bound to it. */
	private static final class Account {
		String iggid;
		String name;
		String pass;
		String googleUid;
		boolean bound;
	}

	/** An access key: its account, login type, platform uid and expiry (ms). */
	private static final class Session {
		String key;
		Account account;
		String type;
		String platformUid;
		long expires;
	}

	private final Map<String, String> m_secrets = new HashMap<String, String>();
	private final Map<String, Account> m_accounts = new HashMap<String, Account>();
	private final Map<String, Account> m_byName = new HashMap<String, Account>();
	private final Map<String, Account> m_guests = new HashMap<String, Account>();
	private final Map<String, Account> m_googleDevices = new HashMap<String, Account>();
	private final Map<String, Session> m_keys = new HashMap<String, Session>();
	private int m_nextId = 20000001;

	synchronized void registerGame(String gameId, String secretKey) {
		m_secrets.put(gameId, secretKey);
	}

	synchronized void forgetKey(String key) {
		m_keys.remove(key);
	}

	synchronized boolean known(String iggid) {
		return m_accounts.containsKey(iggid);
	}

	synchronized Reply handle(Req r) {
		switch (r.path) {
		case "/public/guest_user_login_igg": return guestLogin(r);
		case "/public/google_plus_login_igg": return googleLogin(r);
		case "/public/get_iggid_by_key": return keyLogin(r);
		case "/iggaccount/CheckHasBind": return checkHasBind(r);
		case "/public/GuestBind3rdByKey": return bindGoogle(r);
		case "/public/GuestBindParentAccountByKey": return bindExisting(r);
		case "/public/CreateIGGAccountByKey": return bindNew(r);
		case "/public/igg_login": return iggLogin(r);
		case "/public/igg_register": return iggRegister(r);
		default: {
			Reply reply = error(100000, "no such API: " + r.path);
			return new Reply(404, reply.type, reply.body);
		}
		}
	}

	private Reply guestLogin(Req r) {
		String guest = r.param("m_guest");
		String secret = m_secrets.get(r.param("m_game_id"));
		if (secret == null) {
			return error(100006, "unknown m_game_id");
		}
		if (!md5(guest + secret + r.param("m_key")).equals(r.param("m_data"))) {
			return error(100004, "m_data does not match");
		}
		Account account = m_guests.get(guest);
		if (account == null) {
			account = newAccount();
			m_guests.put(guest, account);
		}
		Session s = issue(account, "guest", guest, keepTime(r, "keep_time"));
		return record(false, "iggid", account.iggid, "login", "1", "access_key", s.key, "platformUid", guest,
				"hasbind", account.bound ? "1" : "0");
	}

	private Reply googleLogin(Req r) {
		String token = r.param("m_google_plus_token");
		String guest = r.param("m_guest");
		String game = r.param("m_game_id");
		String secret = m_secrets.get(game);
		if (secret == null) {
			return error(100006, "unknown m_game_id");
		}
		if (!md5(guest + secret + r.param("m_key") + game).equals(r.param("m_data"))) {
			return error(100004, "m_data does not match");
		}
		// A Google token names no account here, so the Google account is the one this device
		// bound or logged in with before.
		Account account = m_guests.get(guest);
		if (account == null || account.googleUid == null) {
			account = m_googleDevices.get(guest);
		}
		if (account == null) {
			account = newAccount();
			account.googleUid = token;
			account.bound = true;
		}
		m_googleDevices.put(guest, account);
		Session s = issue(account, "googleplus", account.googleUid, keepTime(r, "keep_time"));
		return record(false, "iggid", account.iggid, "login", "1", "access_key", s.key, "platformUid", account.googleUid,
				"hasbind", "1");
	}

	private Reply keyLogin(Req r) {
		Session s = live(r.param("signed_key"));
		if (s == null) {
			return record(true, "iggid", "", "login_type", "", "platformUid", "", "keep_time", "0", "hasbind", "0");
		}
		long left = (s.expires - System.currentTimeMillis()) / 1000;
		return record(true, "iggid", s.account.iggid, "login_type", s.type, "platformUid", s.platformUid,
				"keep_time", String.valueOf(left), "hasbind", s.account.bound ? "1" : "0");
	}

	private Reply checkHasBind(Req r) {
		Account account = m_accounts.get(r.param("m_id"));
		if (account == null) {
			return error(100044, "unknown IGG id");
		}
		return record(false, "return", account.bound ? "1" : "0");
	}

	private Reply bindGoogle(Req r) {
		Session s = live(r.param("access_key"));
		if (s == null) {
			return error(100041, "unknown or expired access_key");
		}
		if (!s.type.equals("guest")) {
			return error(100045, "not a guest session");
		}
		if (s.account.googleUid != null) {
			return error(10024, "already bound to a Google account");
		}
		s.account.googleUid = r.param("3rd_access_key");
		s.account.bound = true;
		return record(false, "return", "1");
	}

	/** The error for a bind from a session that is not a live, unbound guest one; null when it is. */
	private Reply bindRefusal(Session s) {
		if (s == null) {
			return error(100041, "unknown or expired access_key");
		}
		if (!s.type.equals("guest")) {
			return error(100045, "not a guest session");
		}
		if (s.account.bound) {
			return error(100043, "the guest is already bound");
		}
		return null;
	}

	private Reply bindExisting(Req r) {
		Session s = live(r.param("access_key"));
		Reply refused = bindRefusal(s);
		if (refused != null) {
			return refused;
		}
		if (empty(r.param("m_pass"))) {
			return error(100031, "missing m_pass");
		}
		Account parent = m_byName.get(r.param("m_name"));
		if (parent == null) {
			return error(100042, "no such account");
		}
		if (!parent.pass.equals(r.param("m_pass"))) {
			return error(100032, "wrong password");
		}
		// From now on this device's guest login is the parent account.
		s.account.bound = true;
		parent.bound = true;
		m_guests.put(s.platformUid, parent);
		return record(false, "iggid", parent.iggid, "return", "1");
	}

	private Reply bindNew(Req r) {
		Session s = live(r.param("access_key"));
		Reply refused = bindRefusal(s);
		if (refused != null) {
			return refused;
		}
		Reply invalid = checkNewAccount(r);
		if (invalid != null) {
			return invalid;
		}
		name(s.account, r);
		return record(false, "iggid", s.account.iggid, "return", "1");
	}

	private Reply iggLogin(Req r) {
		Account account = m_byName.get(r.param("m_name"));
		if (account == null) {
			return error(100005, "no such account");
		}
		if (!account.pass.equals(r.param("m_pass"))) {
			return error(100006, "wrong password");
		}
		Session s = issue(account, "igg", account.name, keepTime(r, "m_keeptime"));
		return record(true, "login", "1", "iggid", account.iggid, "access_key", s.key);
	}

	private Reply iggRegister(Req r) {
		Reply invalid = checkNewAccount(r);
		if (invalid != null) {
			return invalid;
		}
		Account account = newAccount();
		name(account, r);
		Session s = issue(account, "igg", account.name, keepTime(r, "m_keeptime"));
		return record(true, "login", "1", "iggid", account.iggid, "access_key", s.key);
	}

	/** The checks of a new account's name, password (twice) and email; null when it may be made. */
	private Reply checkNewAccount(Req r) {
		String name = r.param("m_name");
		String pass = r.param("m_pass");
		String email = r.param("email");
		if (name == null || !name.matches("[A-Za-z0-9_.@-]{4,32}")) {
			return error(100003, "the name must be 4 to 32 letters, digits or _.@-");
		}
		if (m_byName.containsKey(name)) {
			return error(100002, "the name is taken");
		}
		if (empty(pass)) {
			return error(100011, "missing m_pass");
		}
		if (pass.length() < 6) {
			return error(100012, "the password is shorter than 6");
		}
		if (pass.length() > 32) {
			return error(100013, "the password is longer than 32");
		}
		if (empty(email)) {
			return error(100008, "missing email");
		}
		if (!email.contains("@")) {
			return error(100009, "invalid email");
		}
		return null;
	}

	private void name(Account account, Req r) {
		account.name = r.param("m_name");
		account.pass = r.param("m_pass");
		account.bound = true;
		m_byName.put(account.name, account);
	}

	private Account newAccount() {
		Account account = new Account();
		account.iggid = String.valueOf(m_nextId++);
		m_accounts.put(account.iggid, account);
		return account;
	}

	/** The keep time parameter in seconds. */
	private static long keepTime(Req r, String name) {
		return Long.parseLong(r.param(name));
	}

	private Session issue(Account account, String type, String platformUid, long keepTime) {
		Session s = new Session();
		s.key = md5(account.iggid + ":" + m_keys.size() + ":" + System.nanoTime());
		s.account = account;
		s.type = type;
		s.platformUid = platformUid;
		s.expires = System.currentTimeMillis() + keepTime * 1000;
		m_keys.put(s.key, s);
		return s;
	}

	/** The session of a known key that has not expired, else null. */
	private Session live(String key) {
		Session s = key == null ? null : m_keys.get(key);
		return s != null && s.expires > System.currentTimeMillis() ? s : null;
	}

	/** {"errCode":0,"result":{record}} (flat) or {"errCode":0,"result":[{record}]}. */
	private static Reply record(boolean flat, Object... fields) {
		JSONObject record = obj(fields);
		return json(obj("errCode", 0, "result", flat ? record : Collections.singletonList(record)));
	}

	private static Reply error(int code, String text) {
		return json(obj("errCode", code, "error", text));
	}
}
