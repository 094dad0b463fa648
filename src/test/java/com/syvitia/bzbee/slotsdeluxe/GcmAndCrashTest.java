/*
 * Robolectric tests of what the app does after role-info message 10029: push registration, showing
 * pushed notifications, the ad channel report, and the crash report sent after an uncaught
 * exception. Each test launches the game first, then checks the requests StandInServer received or
 * the notifications and activities that Robolectric recorded.
 */
package com.syvitia.bzbee.slotsdeluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.AdX.tag.AdXConnect;
import com.syvitia.bzbee.slotsdeluxe.utils.PreferencesMgr;
import com.syvitia.host.ShadowDataLayer;
import com.syvitia.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmAndCrashTest {
	private static final String GAME_ID = "1234567890";
	/**
	 * The Robolectric application, used here for preferences, the notification manager and
	 * broadcasts.
	 */
	private final Application m_app = RuntimeEnvironment.getApplication();

	@Test
	public void iggIdRegistersDeviceForPush() throws Exception {
		Game.launch();
		HandlerMisc.sendGameIdToJava(GAME_ID);
		Game.send(10029, 1, "20000042", false, "", "");
		StandInServer.Received register = Game.received("push.vendor.example", "/api/register_device.php", 1).get(0);
		assertEquals("20000042", register.fields.get("iggid"));
		assertEquals(GAME_ID, register.fields.get("g_id"));
		assertEquals("3", register.fields.get("d_type"));
		SharedPreferences prefs = m_app.getSharedPreferences(PreferencesMgr.PREFS_NAME, Context.MODE_PRIVATE);
		Game.await(() -> register.fields.get("d_regid").equals(prefs.getString(HandlerGcm.PROPERTY_REG_ID, null)));
	}

	@Test
	public void pushShownOnlyWhenNotificationsEnabled() throws Exception {
		Game.launch();
		NotificationManager manager = m_app.getSystemService(NotificationManager.class);
		Game.send(10029, 2, "", false, "", "");
		push("Your daily bonus is waiting");
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		Game.send(10029, 2, "", true, "", "");
		push("Your daily bonus is waiting");
		assertNotNull(shadowOf(manager).getNotification(GcmBroadcastReceiver.NOTIFICATION_ID));
	}

	@Test
	public void userIdReportsAdxChannel() throws Exception {
		Game.launch();
		HandlerMisc.sendGameIdToJava(GAME_ID);
		Game.send(10029, 4, "", false, "u-77", "payment-key");
		AdXConnect.setReferral("utm_source=spin ads&utm_campaign=7");
		StandInServer.Received report = Game.received("collect.example", "/adlog.php", 1).get(0);
		assertEquals(GAME_ID, report.query.get("g_id"));
		assertEquals("u-77", report.query.get("userid"));
		assertEquals("utm_source=spin ads&utm_campaign=7", report.query.get("channel"));
	}

	@Test
	public void uncaughtExceptionSendsCrashReport() throws Exception {
		Game.coldLaunch();
		Game.send(10029, 4, "", false, "u-77", "payment-key");
		Log.e("Reels", "spin failed: bet=5&lines=20, 100% paid");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("reels jammed"));
		Intent crash = shadowOf(m_app).getNextStartedActivity();
		assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
		assertEquals("u-77", crash.getStringExtra("user_id"));
		CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
		StandInServer.Received report = Game.received("crashlogs.example", "/slot/logs/doSave.php", 1).get(0);
		assertEquals("u-77", report.fields.get("user_id"));
		assertEquals(Settings.Secure.getString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID), report.fields.get("device_id"));
		assertTrue(report.secure);
		assertTrue(report.fields.get("crash_log").startsWith("Crash Log:\n apk version: 1.0\n\n"));
		assertTrue(report.fields.get("crash_log").contains("spin failed: bet=5&lines=20, 100% paid"));
		Game.await(activity::isFinishing);
	}

	/**
	 * Sends a GCM receive broadcast carrying the message and pushtype 1, then awaits an
	 * always-true condition with no timeout, as Game.pageFinished does after its callback.
	 */
	private void push(String message) {
		m_app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(m_app.getPackageName())
				.putExtra("msg", message).putExtra("pushtype", "1"));
		ShadowDataLayer.await(() -> true, 0);
	}
}
