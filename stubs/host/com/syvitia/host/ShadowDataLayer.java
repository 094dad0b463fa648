// Stand-in for the native game (libgame): a Robolectric shadow of DataLayer that keeps the device data
// it is handed and every frame sent to it, and plays the game's side of the messages.
package com.syvitia.host;

import android.os.Looper;

import com.syvitia.bzbee.slotsdeluxe.DataLayer;
import com.syvitia.bzbee.slotsdeluxe.msgs.MsgMgr;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataInputStream;
import com.syvitia.bzbee.slotsdeluxe.utils.RawDataOutputStream;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DataLayer.class)
public class ShadowDataLayer {
	private static final Map<String, String> s_values = new LinkedHashMap<String, String>();
	private static final List<byte[]> s_frames = new ArrayList<byte[]>();

	@Implementation
	protected static void setDeviceId(String deviceId) { keep("device id", deviceId); }

	@Implementation
	protected static void setAndroidId(String androidId) { keep("android id", androidId); }

	@Implementation
	protected static void setGoogleAdvertisingID(String id) { keep("advertising id", id); }

	@Implementation
	protected static void setLocalMacAddress(String address) { keep("mac address", address); }

	@Implementation
	protected static void setDeviceModel(String model) { keep("model", model); }

	@Implementation
	protected static void setVersionName(String versionName) { keep("version name", versionName); }

	@Implementation
	protected static void setPackageName(String packageName) { keep("package name", packageName); }

	@Implementation
	protected static void setCUPType(String cupType) { keep("cpu type", cupType); }

	@Implementation
	protected static void setDumpFilePath(String path) { keep("dump path", path); }

	@Implementation
	protected static void sendDataToCpp(byte[] data) {
		synchronized (s_frames) { s_frames.add(data.clone()); }
	}

	private static void keep(String name, String value) {
		synchronized (s_values) { s_values.put(name, value); }
	}

	/** The device data handed so far, in the order it came. */
	public static Map<String, String> values() {
		synchronized (s_values) { return new LinkedHashMap<String, String>(s_values); }
	}

	/** Every frame sent to the game through sendDataToCpp. */
	public static List<byte[]> frames() {
		synchronized (s_frames) { return new ArrayList<byte[]>(s_frames); }
	}

	public static void reset() {
		synchronized (s_values) { s_values.clear(); }
		synchronized (s_frames) { s_frames.clear(); }
	}

	/** Frames a message as the game does (short length, short id, body) and hands it to Java. */
	public static void sendToJava(int msgId, RawDataOutputStream body) {
		byte[] bytes = body == null ? new byte[0] : body.getBytes();
		RawDataOutputStream frame = new RawDataOutputStream();
		frame.writeShort((short) (bytes.length + 4));
		frame.writeShort((short) msgId);
		frame.writeBytes(bytes);
		MsgMgr.sendDataToJava(frame.getBytes());
		idleMainLooper();
	}

	/** Message id of a frame. */
	public static int idOf(byte[] frame) {
		return (frame[2] & 0xff) | ((frame[3] & 0xff) << 8);
	}

	/**
	 * Waits up to timeoutMs, running the main looper, for the first frame with the given id that was
	 * not taken yet; removes it and gives a reader at its body, or null when none came.
	 */
	public static RawDataInputStream take(int msgId, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idleMainLooper();
			synchronized (s_frames) {
				for (int i = 0; i < s_frames.size(); i++) {
					if (idOf(s_frames.get(i)) == msgId) {
						RawDataInputStream reader = new RawDataInputStream(s_frames.remove(i));
						reader.readShort();
						reader.readShort();
						return reader;
					}
				}
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			pause();
		}
	}

	/** Runs the main looper until the condition holds or timeoutMs passes; gives the condition. */
	public static boolean await(java.util.function.BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pause();
		}
	}

	private static void idleMainLooper() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
