/*
 * Tests of the other numbered messages the SlotsDeluxe activity handles after launch: opening
 * store, mail and web URLs, the update request, install checks, asset search paths, ad tracking
 * and offers, the loading indicator, in-game navigation and file downloads. Most tests send a
 * request with Game.send and then check the next started activity, the latest dialog, a library's
 * recorded state or a reply read with Game.reply. HandlerMisc's instance is also called directly
 * for closeWeb, navigateDoubleUrls and the navigation methods.
 */
package com.syvitia.bzbee.slotsdeluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;

import com.AdX.tag.AdXConnect;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgFileLoaderProgressInfo;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgGetTargetAppInfoResponse;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgInGameNavigate;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgNotEmailTool;
import com.syvitia.host.StandInServer;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.lib.AssetsMgr;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MiscMessagesTest {
	/**
	 * One page URL shared by the web dialog, start activity and fallback tests.
	 */
	private static final String PAGE = "http://files.example/files/news.html";
	private final Application m_app = RuntimeEnvironment.getApplication();
	private SlotsDeluxe m_activity;

	@Before
	public void setUp() throws Exception {
		m_activity = Game.launch().get();
	}

	@Test
	public void showViewOpensStoreAndMailLinks() {
		// A market URL is expected to open with ACTION_VIEW, a mailto URL with ACTION_SENDTO.
		Game.send(10023, "market://details?id=com.example.poker");
		assertStarted(Intent.ACTION_VIEW, "market://details?id=com.example.poker");
		Game.send(10023, "mailto:help@example.com");
		assertStarted(Intent.ACTION_SENDTO, "mailto:help@example.com");
	}

	@Test
	public void showViewOpensWebPageUntilClosed() {
		Game.send(10023, PAGE);
		Dialog web = Game.latestDialog();
		assertTrue(web instanceof DialogWebView && web.isShowing());
		assertEquals(PAGE, shadowOf(Game.webView(web)).getLastLoadedUrl());
		((ViewGroup) Game.webView(web).getParent()).getChildAt(1).performClick();
		assertFalse(web.isShowing());
		Game.send(10023, PAGE);
		// Sending the page again reshows the same dialog instance rather than making a new one.
		assertTrue(web.isShowing());
		// closeWeb hides the dialog without any click.
		HandlerMisc.getInstance().closeWeb();
		assertFalse(web.isShowing());
	}

	@Test
	public void emptyUrlsOpenNothing() {
		// Kept so the test can prove no new dialog appears.
		Dialog before = Game.latestDialog();
		Game.send(10023, "");
		// Empty URLs for both 10023 and 10036 must start nothing and open no dialog.
		Game.send(10036, "");
		assertNull(shadowOf(m_activity).getNextStartedActivity());
		assertSame(before, Game.latestDialog());
	}

	@Test
	public void startActivityOpensUrl() {
		Game.send(10036, PAGE);
		assertStarted(Intent.ACTION_VIEW, PAGE);
	}

	@Test
	public void updateRequestOpensUrlAndEndsProcess() {
		Game.send(10017, "market://details?id=" + m_app.getPackageName());
		Intent update = assertStarted(Intent.ACTION_VIEW, "market://details?id=" + m_app.getPackageName());
		// The update URL must start in a new task, and the current process is then expected to be
		// killed.
		assertTrue((update.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void doubleUrlsFallBackToSecond() {
		// With activity checks on, an intent nobody resolves throws, so only PAGE, which gets a
		// browser below, can start; the market URL has none and navigateDoubleUrls must fall back
		// to the second URL.
		shadowOf(m_app).checkActivities(true);
		shadowOf(m_app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)), handler("com.example.browser"));
		HandlerMisc.getInstance().navigateDoubleUrls("market://details?id=com.example.poker", PAGE);
		assertStarted(Intent.ACTION_VIEW, PAGE);
	}

	@Test
	public void sendEmailWithOrWithoutClient() {
		Game.send(10038, "mailto:friend@example.com", "Join me", "Spin with me");
		// With no mail client resolvable, 10038 starts nothing and posts a 10039 MsgNotEmailTool
		// reply.
		Game.reply(10039, new MsgNotEmailTool());
		assertNull(shadowOf(m_activity).getNextStartedActivity());
		Intent send = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
		// Once an ACTION_SEND handler for message/rfc822 exists, the same request opens the mailto
		// URL with subject and body extras and posts no 10039.
		shadowOf(m_app.getPackageManager()).addResolveInfoForIntent(send, handler("com.example.mail"));
		Game.send(10038, "mailto:friend@example.com", "Join me", "Spin with me");
		Intent mail = assertStarted(Intent.ACTION_VIEW, "mailto:friend@example.com");
		assertEquals("Join me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Spin with me", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(Game.noReply(10039));
	}

	@Test
	public void targetAppInstalledOrNot() {
		PackageInfo poker = new PackageInfo();
		poker.packageName = "com.example.poker";
		poker.applicationInfo = new ApplicationInfo();
		poker.applicationInfo.packageName = poker.packageName;
		// Installing this package info makes com.example.poker count as installed.
		shadowOf(m_app.getPackageManager()).installPackage(poker);
		Game.send(10040, "com.example.poker");
		// m_InstallState is 1 for an installed package and 0 for a missing one.
		assertEquals(1, Game.reply(10041, new MsgGetTargetAppInfoResponse(-1)).m_InstallState);
		Game.send(10040, "com.example.none");
		assertEquals(0, Game.reply(10041, new MsgGetTargetAppInfoResponse(-1)).m_InstallState);
	}

	@Test
	public void addAssetsGivesZipToEngine() {
		Game.send(10013, "/sdcard/slots/theme7.zip");
		List<String> paths = AssetsMgr.getInstance().getSearchPaths();
		// The zip sent with 10013 must be the last AssetsMgr search path, hence index paths.size()
		// - 1.
		assertEquals("/sdcard/slots/theme7.zip", paths.get(paths.size() - 1));
	}

	@Test
	public void adTrackingAndOffers() {
		// Counting first skips AdX events logged earlier, so the two new ones sit at before and
		// before + 1.
		int before = AdXConnect.getInstance().getEvents().size();
		Game.send(10025);
		Game.send(10026, 3);
		List<AdXConnect.Event> events = AdXConnect.getInstance().getEvents();
		assertEquals(before + 2, events.size());
		assertEquals("signup", events.get(before).getName());
		// 10025 logs "signup" carrying the ANDROID_ID; 10026 with 3 logs "Day3Login".
		assertEquals(Settings.Secure.getString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID), events.get(before).getData());
		assertEquals("Day3Login", events.get(before + 1).getName());
		Game.send(10034);
		// 10034 is expected to record one offers currency id, and 10035 sets the Tapjoy user id.
		assertEquals(1, TapjoyConnect.getTapjoyConnectInstance().getOffersCurrencyIds().size());
		Game.send(10035, "player-42");
		assertEquals("player-42", TapjoyConnect.getTapjoyConnectInstance().getUserID());
	}

	@Test
	public void loadingIndicatorShownAndHidden() {
		// 10027 with 1 shows a ProgressDialog; with 2 it hides it.
		Game.send(10027, 1);
		Dialog loading = Game.latestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		Game.send(10027, 2);
		assertFalse(loading.isShowing());
	}

	@Test
	public void nativeCallsNavigateInGame() {
		HandlerMisc misc = HandlerMisc.getInstance();
		misc.openPaymentPage();
		misc.enterTheme(7);
		misc.enterTournament();
		misc.openPlayStore();
		misc.openPayGems();
		// Rows pair navigate type with theme id in call order: only enterTheme carries a theme, 7,
		// the rest 0, and replies are read in the same order the five calls were made.
		int[][] expected = { { 100, 0 }, { 101, 7 }, { 102, 0 }, { 103, 0 }, { 104, 0 } };
		for (int[] navigate : expected) {
			MsgInGameNavigate r = Game.reply(10037, new MsgInGameNavigate(0, 0));
			assertEquals(navigate[0], r.m_nNavigateType);
			assertEquals(navigate[1], r.m_nThemeId);
		}
	}

	@Test
	public void loadFileFollowsRedirectToLocalPath() throws Exception {
		byte[] bytes = "theme seven".getBytes(StandardCharsets.UTF_8);
		// Both downloads must land at their local paths, one through the redirect URL and one
		// through the stream URL.
		StandInServer.putFile("theme7.zip", bytes);
		File local = new File(m_app.getCacheDir(), "themes/theme7.zip");
		// Arguments are the URL, the file id echoed in progress replies and the local path.
		Game.send(10042, "http://files.example/redirect/theme7.zip", "themes/theme7.zip", local.getPath());
		MsgFileLoaderProgressInfo r = progress();
		assertEquals("themes/theme7.zip", r.strFileId);
		// "theme seven" is 11 bytes, so a finished download reports loaded and total both 11,
		// nFinished 1 and nResultState 1.
		assertEquals(bytes.length, r.nLoadedSize);
		assertEquals(bytes.length, r.nTotalSize);
		assertEquals(1, r.nFinished);
		assertEquals(1, r.nResultState);
		assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));

		File streamed = new File(m_app.getCacheDir(), "themes/theme8.zip");
		StandInServer.putFile("theme8.zip", bytes);
		Game.send(10042, "http://files.example/stream/theme8.zip", "themes/theme8.zip", streamed.getPath());
		assertEquals(1, progress().nResultState);
		assertArrayEquals(bytes, Files.readAllBytes(streamed.toPath()));
	}

	@Test
	public void loadFileRetriesThenFails() {
		File local = new File(m_app.getCacheDir(), "themes/gone.zip");
		Game.send(10042, "http://files.example/files/gone.zip", "themes/gone.zip", local.getPath());
		// A missing file yields four progress replies for the same id, each with nResultState 2.
		for (int i = 0; i < 4; i++) {
			MsgFileLoaderProgressInfo r = progress();
			assertEquals("themes/gone.zip", r.strFileId);
			assertEquals(2, r.nResultState);
		}
		// Six requests reach the server for the path, as the message says: three attempts of two
		// requests each.
		assertEquals("three attempts, each asking twice", 6, StandInServer.received("files.example", "/files/gone.zip").size());
		// A failed download leaves no file at the local path.
		assertFalse(local.exists());
	}

	/**
	 * Checks the next started activity's action and data URL and returns it so callers can check
	 * flags or extras.
	 */
	private Intent assertStarted(String action, String url) {
		Intent intent = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(action, intent.getAction());
		assertEquals(url, intent.getDataString());
		return intent;
	}

	private static MsgFileLoaderProgressInfo progress() {
		return Game.reply(10043, new MsgFileLoaderProgressInfo(null, 0, 0, 0, 0));
	}

	/**
	 * A ResolveInfo whose activity is packageName + ".Main", enough for the package manager shadow
	 * to list a handler.
	 */
	private static ResolveInfo handler(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		return info;
	}
}
