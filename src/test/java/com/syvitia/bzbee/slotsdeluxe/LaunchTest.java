/*
 * Robolectric tests of what launching and cycling the SlotsDeluxe activity leaves behind: values
 * in ShadowDataLayer, launcher shortcut broadcasts, deleted cache files, cancelled notifications,
 * the logo dialog, the Tapjoy resumed flag and the wake lock. Each test builds its own activity
 * through the Game helpers, then either drives further lifecycle steps with the returned
 * ActivityController or sends numbered messages. Results are read from Robolectric shadows or from
 * the libraries' recorded state.
 */
package com.syvitia.bzbee.slotsdeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.syvitia.bzbee.slotsdeluxe_de.R;
import com.syvitia.host.ShadowDataLayer;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * The same Application the launched activity runs in, so package name, strings, content
	 * resolver and system services all match what the activity sees.
	 */
	private final Application m_app = RuntimeEnvironment.getApplication();

	@Test
	public void createHandsDeviceDataToTheGame() throws Exception {
		Game.coldLaunch();
		Map<String, String> values = ShadowDataLayer.values();
		String androidId = Settings.Secure.getString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Both the "device id" and "android id" keys are expected to hold the secure ANDROID_ID.
		assertEquals(androidId, values.get("device id"));
		assertEquals(androidId, values.get("android id"));
		assertEquals(Build.MODEL, values.get("model"));
		assertEquals("1.0", values.get("version name"));
		assertEquals(m_app.getPackageName(), values.get("package name"));
		// The dump path must already exist as a directory after launch, not just be named.
		assertTrue(new File(values.get("dump path")).isDirectory());
		// The advertising id arrives after the other values, so the test polls; getOrDefault
		// treats a missing key as not yet set.
		Game.await(() -> !ShadowDataLayer.values().getOrDefault("advertising id", "").isEmpty());
	}

	@Test
	public void shortcutIsAddedOnce() throws Exception {
		Game.launch();
		// A second launch must not broadcast a second INSTALL_SHORTCUT, so exactly one is expected
		// across both.
		Game.launch();
		List<Intent> shortcuts = shadowOf(m_app).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
		assertEquals(1, shortcuts.size());
		assertEquals(m_app.getString(R.string.app_name), shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The shortcut's own launch intent has to target the SlotsDeluxe activity class.
		Intent launch = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SlotsDeluxe.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void createDeletesOutdatedCachedAssets() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + m_app.getPackageName() + "/files/assets/igg");
		// mkdirs returns false when the directory is left over from before, so isDirectory accepts
		// that case.
		assertTrue(dir.mkdirs() || dir.isDirectory());
		File old = new File(dir, "old.png");
		File fresh = new File(dir, "fresh.png");
		assertTrue(old.createNewFile() && fresh.createNewFile());
		// Backdating by FILES_CACHE_TIME plus one more minute puts old past the cache age limit:
		// with now at T, its timestamp is T minus FILES_CACHE_TIME minus 60000 ms, while fresh
		// keeps T.
		old.setLastModified(System.currentTimeMillis() - SlotsDeluxe.FILES_CACHE_TIME - 60000);
		Game.launch();
		assertFalse(old.exists());
		assertTrue(fresh.exists());
	}

	@Test
	public void startClearsNotificationOne() throws Exception {
		ActivityController<SlotsDeluxe> controller = Game.launch();
		NotificationManager manager = m_app.getSystemService(NotificationManager.class);
		Notification notification = new Notification.Builder(m_app, "push").setSmallIcon(R.drawable.ic_launcher).build();
		// Both notifications are posted after launch, so only the restart below can remove one.
		manager.notify(1, notification);
		manager.notify(2, notification);
		// Driving pause, stop, start runs onStart again; only id 1 is expected to be cancelled, id
		// 2 stays.
		controller.pause().stop().start();
		assertNull(shadowOf(manager).getNotification(1));
		assertNotNull(shadowOf(manager).getNotification(2));
	}

	@Test
	public void resumeShowsLogoAndHoldsWakeLockUntilPause() throws Exception {
		ActivityController<SlotsDeluxe> controller = Game.launch();
		Dialog logo = Game.latestDialog();
		assertTrue(logo instanceof DialogLogo && logo.isShowing());
		// The Tapjoy resumed flag and the wake lock must both be held from resume until pause.
		assertTrue(TapjoyConnect.getTapjoyConnectInstance().isResumed());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(TapjoyConnect.getTapjoyConnectInstance().isResumed());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void destroyCancelsShowingDialogs() throws Exception {
		ActivityController<SlotsDeluxe> controller = Game.launch();
		Dialog logo = Game.latestDialog();
		// Message 10023 with an http URL opens a web dialog over the logo, so destroy has two
		// showing dialogs to dismiss.
		Game.send(10023, "http://files.example/files/news.html");
		Dialog web = Game.latestDialog();
		assertTrue(web instanceof DialogWebView && web.isShowing());
		controller.pause().stop().destroy();
		assertFalse(web.isShowing());
		assertFalse(logo.isShowing());
	}

	@Test
	public void rendererShowsAndHidesLogo() throws Exception {
		SlotsDeluxe activity = Game.launch().get();
		Dialog logo = Game.latestDialog();
		// The renderer calls come from another thread and the dialog change is expected later, so
		// the test waits instead of asserting at once.
		fromRenderThread(activity.getRenderer()::hideLogoDialog);
		Game.await(() -> !logo.isShowing());
		fromRenderThread(activity.getRenderer()::showLogoDialog);
		Game.await(logo::isShowing);
	}

	/**
	 * Runs the call on a new thread and joins it, so the call has returned before the caller
	 * starts waiting on the dialog.
	 */
	private static void fromRenderThread(Runnable call) throws InterruptedException {
		Thread thread = new Thread(call);
		thread.start();
		thread.join();
	}
}
