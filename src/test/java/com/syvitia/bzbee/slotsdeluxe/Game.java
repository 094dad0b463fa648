package com.syvitia.bzbee.slotsdeluxe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.syvitia.bzbee.slotsdeluxe.msgs.IMsgBase;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;
import com.syvitia.bzbee.slotsdeluxe_de.R;
import com.syvitia.host.DeviceHost;
import com.syvitia.host.ShadowDataLayer;
import com.syvitia.host.StandInServer;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The native game's side of the tests: launches, frames sent to Java and replies read back. */
public final class Game {
	private Game() {
	}

	public static ActivityController<SlotsDeluxe> launch() throws Exception {
		// Every launch starts from this reset, so the request counts in the tests run from the
		// latest launch.
		ShadowDataLayer.reset();
		StandInServer.clear();
		return DeviceHost.launch();
	}

	/** Launches as in a new process, where the game has not been initialised yet. */
	public static ActivityController<SlotsDeluxe> coldLaunch() throws Exception {
		// Setting m_initialized back to false makes the launch run the game's initialisation
		// again.
		Field initialized = Initializer.class.getDeclaredField("m_initialized");
		initialized.setAccessible(true);
		initialized.set(Initializer.getInstance(), false);
		return launch();
	}

	/** Sends a message to Java: Integer as int, Boolean as bool, anything else as str. */
	public static void send(int msgId, Object... fields) {
		RawDataOutputStream body = new RawDataOutputStream();
		for (Object field : fields) {
			if (field instanceof Integer) {
				body.writeInt((Integer) field);
			} else if (field instanceof Boolean) {
				body.writeBoolean((Boolean) field);
			} else {
				// A field of any other type, e.g. a Long, fails here with ClassCastException.
				body.writeString((String) field);
			}
		}
		ShadowDataLayer.sendToJava(msgId, body);
	}

	public static <T extends IMsgBase> T reply(int msgId, T msg) {
		// Waits up to 5000 ms; a null result fails the test with the message id.
		RawDataInputStream in = ShadowDataLayer.take(msgId, 5000);
		assertNotNull("no reply " + msgId, in);
		msg.fromBytes(in);
		return msg;
	}

	public static boolean noReply(int msgId) {
		// Only a 300 ms wait, so a reply arriving later is not seen.
		return ShadowDataLayer.take(msgId, 300) == null;
	}

	public static List<StandInServer.Received> received(String host, String path, int count) {
		// Waits until at least count requests have arrived. It returns all of them, which may be
		// more than count.
		assertTrue(host + path, ShadowDataLayer.await(() -> StandInServer.received(host, path).size() >= count, 5000));
		return StandInServer.received(host, path);
	}

	public static void await(java.util.function.BooleanSupplier condition) {
		assertTrue(ShadowDataLayer.await(condition, 5000));
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static WebView webView(Dialog dialog) {
		return (WebView) dialog.findViewById(R.id.webView1);
	}

	/** The dialog's web view finishes loading url, as the WebView reports it. */
	public static void pageFinished(Dialog dialog, String url) {
		WebView view = webView(dialog);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		ShadowDataLayer.await(() -> true, 0);
	}
}
