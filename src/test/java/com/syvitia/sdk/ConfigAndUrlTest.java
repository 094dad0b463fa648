/*
 * Checks app-config loading and URL building. load wraps the service callback's error and config
 * in an array and awaits it, and loaded also requires an error of type NONE. The config tests
 * check which hosts were asked: the IDC's static address first, then the dynamic address when the
 * static one lacks the config. The URL tests check that every helper follows the IDC and platform
 * set on the shared IGGSDK instance. They also check that the URL bundle adds the signed key and
 * user id once an account session exists.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.syvitia.host.StandInServer;
import com.syvitia.sdk.IGGSDKConstant.CDNType;
import com.syvitia.sdk.IGGSDKConstant.IGGAppConfigContentFormat;
import com.syvitia.sdk.IGGSDKConstant.IGGAppSource;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.IGGSDKConstant.IGGPlatform;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGAppConfig;
import com.syvitia.sdk.service.IGGAppConfigService;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigAndUrlTest extends SdkTestBase {
	/**
	 * Host that the dynamic app-config address resolves to under the default platform.
	 */
	private static final String DYNAMIC = "config-snd.publisher.example";

	private static Object[] load(String name, IGGAppConfigContentFormat format) {
		AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		new IGGAppConfigService().load(name, format, (error, config) -> answer.set(new Object[] { error, config }));
		return await(answer);
	}

	private static IGGAppConfig loaded(String name, IGGAppConfigContentFormat format) {
		Object[] answer = load(name, format);
		assertSame(IGGError.Type.NONE, ((IGGError) answer[0]).getType());
		return (IGGAppConfig) answer[1];
	}

	@Test
	public void appConfigIsLoadedFromTheStaticAddressOfTheIdc() {
		// Setting TW moves the static address to the TW host; with the last putAppConfig argument
		// false the config is served there, and the dynamic host gets no request.
		IGGSDK.sharedInstance().setIDC(IGGIDC.TW);
		StandInServer.putAppConfig(game, "lobby", "{\"spins\":5}", false);
		IGGAppConfig config = loaded("lobby", IGGAppConfigContentFormat.JSON);
		assertEquals("{\"spins\":5}", config.getRawString());
		assertEquals(IGGAppSource.REMOTE, config.getSource());
		assertTrue(config.getId() > 0);
		// The update time is expected in the form year-month-day hour:minute:second with fixed
		// digit counts.
		assertTrue(config.getUpdateAt().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		one("config-tw.publisher.example", "/appconf/" + game + "/lobby.json");
		assertEquals(0, received(DYNAMIC, "/appconf/" + game + "/lobby.json").size());
	}

	@Test
	public void appConfigFallsBackToTheDynamicAddress() {
		// Under the default IDC the static host is asked first and misses; the dynamic host then
		// serves the config, whose source is RESCUE.
		StandInServer.putAppConfig(game, "rescue", "<spins>3</spins>", true);
		IGGAppConfig config = loaded("rescue", IGGAppConfigContentFormat.XML);
		assertEquals("<spins>3</spins>", config.getRawString());
		assertEquals(IGGAppSource.RESCUE, config.getSource());
		one("config.publisher.example", "/appconf/" + game + "/rescue.xml");
		one(DYNAMIC, "/appconf/" + game + "/rescue.xml");
	}

	@Test
	public void missingAppConfigIsAnError() {
		// The DEFAULT format adds no extension to the path; when both addresses miss, the error
		// type is REMOTE and the config is null.
		Object[] answer = load("absent", IGGAppConfigContentFormat.DEFAULT);
		assertSame(IGGError.Type.REMOTE, ((IGGError) answer[0]).getType());
		assertNull(answer[1]);
		one("config.publisher.example", "/appconf/" + game + "/absent");
		one(DYNAMIC, "/appconf/" + game + "/absent");
	}

	@Test
	public void urlHelperFollowsPlatformAndIdc() {
		// Under the default platform CGI URLs use port 9000, while the device-register, product
		// and app-config helpers use plain hosts.
		assertEquals("http://cgi.publisher.example:9000/public/igg_login", IGGURLHelper.getCGIURL("/public/igg_login"));
		assertEquals("http://push.publisher.example/api/x.php", IGGURLHelper.getDeviceRegisterAPI("/api/x.php"));
		assertEquals("http://pay-fb.publisher.example/api/get_game_card.php", IGGURLHelper.getProductAPI());
		assertEquals("http://config.publisher.example/appconf/" + game + "/a.json",
				IGGURLHelper.getAppConfigURL("a", IGGAppConfigContentFormat.JSON, CDNType.STATIC_ADDRESS));
		assertEquals("http://config-snd.publisher.example/appconf/" + game + "/a",
				IGGURLHelper.getAppConfigURL("a", IGGAppConfigContentFormat.DEFAULT, CDNType.DYNAMIC_ADDRESS));
		// Hosts are indexed by IDC ordinal, so this array must follow the enum's declaration
		// order; the first value maps to the plain config host.
		String[] hosts = { "config", "config-tw", "config-sg", "config-nl" };
		for (IGGIDC idc : IGGIDC.values()) {
			IGGSDK.sharedInstance().setIDC(idc);
			assertEquals("http://" + hosts[idc.ordinal()] + ".publisher.example/appconf/" + game + "/a.xml",
					IGGURLHelper.getAppConfigURL("a", IGGAppConfigContentFormat.XML, CDNType.STATIC_ADDRESS));
		}

		// Switching the platform moves every helper to the partner hosts, and the dynamic
		// app-config address becomes that platform's config host instead of the SND one.
		IGGSDK.sharedInstance().setPlatform(IGGPlatform.M176);
		assertEquals("http://cgi.m.partner.example:9000/public/igg_login", IGGURLHelper.getCGIURL("/public/igg_login"));
		assertEquals("http://push.m.partner.example/api/x.php", IGGURLHelper.getDeviceRegisterAPI("/api/x.php"));
		assertEquals("http://pay.m.partner.example/api/get_game_card.php", IGGURLHelper.getProductAPI());
		assertEquals("http://config.m.partner.example/appconf/" + game + "/a.json",
				IGGURLHelper.getAppConfigURL("a", IGGAppConfigContentFormat.JSON, CDNType.DYNAMIC_ADDRESS));
	}

	@Test
	public void storageHasANodePerIdc() {
		String[] nodes = { "snd", "tw", "sg", "nl" };
		for (IGGIDC idc : IGGIDC.values()) {
			IGGStorage storage = new IGGStorage(idc);
			assertSame(idc, storage.getNode());
			// The URL joins the node's storage host with the given file name.
			assertEquals("http://" + nodes[idc.ordinal()] + "-storage.publisher.example/pull.php", storage.getAPIURL("pull.php"));
		}
	}

	@Test
	public void urlBundleCarriesTheSession() {
		IGGURLBundle urls = IGGURLBundle.sharedInstance();
		// Before any session exists the forum URL ends in an empty signed_key.
		assertEquals("https://goto.publisher.example/game/forum/" + game + "?signed_key=", urls.forumURL());

		// The guest session supplies key-9 and the user id, which the bundle repeats as username,
		// with an empty game_info.
		IGGAccountSession.quickCreate(IGGLoginType.GUEST, "20009999", "key-9", false, "");
		String user = "?signed_key=key-9&uid=20009999&username=20009999&game_info=";
		assertEquals("https://goto.publisher.example/game/forum/" + game + "?signed_key=key-9", urls.forumURL());
		assertEquals("https://goto.publisher.example/game/livechat/" + game + user, urls.livechatURL());
		assertEquals("https://goto.publisher.example/game/livechat/" + game + "/payment" + user, urls.paymentLivechatURL());
		// The service URL also carries the device model, game version 1.0 and an empty l
		// parameter.
		assertEquals("https://goto.publisher.example/game/service/" + game + "?mobile=1&login=1&signed_key=key-9&dev_ver="
				+ Build.MODEL + "&game_ver=1.0&l=", urls.serviceURL());
	}
}
