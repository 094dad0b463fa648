/*
 * Checks stats logging through IGGLogger and the showcase flow of IGGPromotionService. Each helper
 * turns a callback into a value through an AtomicReference and await. A promotion service must be
 * initialized and handed back before any showcase call. Loading, dismissing and dismissing forever
 * then query the promotion API, and the tests check both the query parameters and the error codes
 * that come back.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.provider.Settings;

import com.syvitia.host.StandInServer;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.log.IGGLogger;
import com.syvitia.sdk.promotion.IGGPromotionService;
import com.syvitia.sdk.promotion.model.IGGShowcase;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggerPromotionTest extends SdkTestBase {
	private static final String PROMOTION = "promotion-api.example";
	private static final String API = "/app-install/client-api.php";

	private IGGPromotionService promotions(String user) {
		// initialize returns the service through its callback, and assertSame proves it is this
		// same instance, not a copy.
		IGGPromotionService service = new IGGPromotionService(game, user);
		AtomicReference<IGGPromotionService> answer = new AtomicReference<IGGPromotionService>();
		service.initialize(app, answer::set);
		assertSame(service, await(answer));
		return service;
	}

	/** The showcase (or null), the error code and the message. */
	private static Object[] load(IGGPromotionService service) {
		AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		service.loadShowcase((showcase, code, message) -> answer.set(new Object[] { showcase, code, message }));
		return await(answer);
	}

	private static String dismiss(IGGPromotionService service, IGGShowcase showcase, boolean forever) {
		AtomicReference<String> answer = new AtomicReference<String>();
		if (forever) {
			service.onDismissForever(showcase, (code, message) -> answer.set(code));
		} else {
			service.onDismiss(showcase, (code, message) -> answer.set(code));
		}
		return await(answer);
	}

	/**
	 * Login logs use the NL IDC and land on the stats-d host, while ad logs use SG and land on
	 * stats-c; each sends a fixed ad string or ad id.
	 */
	private static IGGError log(boolean login, String channel) {
		AtomicReference<IGGError> answer = new AtomicReference<IGGError>();
		if (login) {
			new IGGLogger(IGGIDC.NL).loginLog("ad-str", channel, answer::set);
		} else {
			new IGGLogger(IGGIDC.SG).adLog(channel, "ad-id-7", answer::set);
		}
		return await(answer);
	}

	@Test
	public void loginAndAdLogsReachTheStatsServers() {
		// The session's user id is the one both logs send as userid.
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, "20001234", "key", false, "");
		assertSame(IGGError.Type.NONE, log(true, "google").getType());
		Map<String, String> sent = one("stats-d.example", "/loginlog.php").query;
		assertEquals(game, sent.get("g_id"));
		assertEquals("20001234", sent.get("userid"));
		assertEquals("google", sent.get("from"));
		assertEquals("ad-str", sent.get("ad_str"));

		assertSame(IGGError.Type.NONE, log(false, "adx").getType());
		sent = one("stats-c.example", "/adlog.php").query;
		assertEquals("adx", sent.get("channel"));
		assertEquals("ad-id-7", sent.get("ADId"));
		assertEquals("20001234", sent.get("userid"));

		// An empty channel gives a BUSINESS error whose original exception names the missing from
		// field.
		IGGError refused = log(true, "");
		assertSame(IGGError.Type.BUSINESS, refused.getType());
		assertEquals("from is needed", refused.getOriginal().getMessage());
	}

	@Test
	public void showcaseIsLoadedDismissedAndDismissedForever() {
		StandInServer.putPromotion(game, 11, "Offer one", 500, "Gold", "com.example.farm");
		IGGPromotionService service = promotions("20005678");
		Object[] loaded = load(service);
		assertEquals("0", loaded[1]);
		IGGShowcase showcase = (IGGShowcase) loaded[0];
		assertEquals(11, showcase.getId());
		assertEquals("Offer one", showcase.getTitle());
		assertEquals(500, showcase.getReward().getPointsAwarded());
		assertEquals("Gold", showcase.getReward().getRewardName());
		assertEquals("com.example.farm", showcase.getTargetApp());
		// The target URL is a market link built from the target app package.
		assertEquals("market://details?id=com.example.farm", showcase.getTargetURL());
		Map<String, String> query = received(PROMOTION, API).get(0).query;
		assertEquals("fetch-promotion", query.get("action"));
		assertEquals("20005678", query.get("uid"));
		// The fetch sends the user id, the device ANDROID_ID as aid and a non-empty adid.
		assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), query.get("aid"));
		assertFalse(query.get("adid").isEmpty());

		// A plain dismiss keeps the showcase for the next load. Dismissing forever hides it for
		// this user, so later loads return null with B101, while another user still gets showcase
		// 11.
		assertEquals("0", dismiss(service, showcase, false));
		assertEquals(11, ((IGGShowcase) load(service)[0]).getId());
		assertEquals("0", dismiss(service, showcase, true));
		Object[] none = load(service);
		assertNull(none[0]);
		assertEquals("B101", none[1]);
		assertEquals(11, ((IGGShowcase) load(promotions("20005679"))[0]).getId());
	}

	@Test
	public void promotionErrorCodes() {
		StandInServer.putPromotion(game, 12, "Offer two", 50, "Pearls", "com.example.sea");
		// An empty user id makes the load fail with code 30003.
		assertEquals("30003", load(promotions(""))[1]);

		IGGPromotionService service = promotions("20005680");
		// A showcase id the server does not know fails both kinds of dismiss with B002.
		IGGShowcase unknown = new IGGShowcase();
		unknown.setId(99);
		assertEquals("B002", dismiss(service, unknown, false));
		assertEquals("B002", dismiss(service, unknown, true));

		// A failed request gives a null showcase, code B001 and the HTTP status as message.
		StandInServer.failNext(PROMOTION, API, 1);
		Object[] failed = load(service);
		assertNull(failed[0]);
		assertEquals("B001", failed[1]);
		assertEquals("HTTP 500", failed[2]);
	}
}
