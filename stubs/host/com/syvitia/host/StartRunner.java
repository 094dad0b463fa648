// Stand-in for the device's launcher: starts SlotsDeluxe under Robolectric with the native game's
// stand-in and the stand-in servers, takes it through its lifecycle and the renderer's logo calls,
// and prints what the native game was handed. Run it with: mvn -q test -Dtest=StartRunner
package com.syvitia.host;

import com.syvitia.bzbee.slotsdeluxe.SlotsDeluxe;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartRunner {
	@Test
	public void launch() throws Exception {
		ActivityController<SlotsDeluxe> controller = DeviceHost.launch();
		System.out.println("SlotsDeluxe: onCreate, onStart, onResume");
		SlotsDeluxe activity = controller.get();
		ShadowDataLayer.await(() -> ShadowDataLayer.values().containsKey("advertising id"), 5000);

		activity.getRenderer().showLogoDialog();
		ShadowDataLayer.await(() -> true, 0);
		System.out.println("renderer: logo dialog shown");
		activity.getRenderer().hideLogoDialog();
		ShadowDataLayer.await(() -> true, 0);
		System.out.println("renderer: logo dialog hidden");

		controller.pause();
		System.out.println("SlotsDeluxe: onPause");

		System.out.println("The native game was handed:");
		for (Map.Entry<String, String> value : ShadowDataLayer.values().entrySet()) {
			System.out.println("  " + value.getKey() + ": " + value.getValue());
		}
		for (byte[] frame : ShadowDataLayer.frames()) {
			System.out.println("  frame " + ShadowDataLayer.idOf(frame) + ": " + hex(frame));
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b));
		}
		return text.toString();
	}
}
