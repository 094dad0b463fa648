package com.syvitia.bzbee.slotsdeluxe;

/**
 * JNI interface between C++ and Java. 
 * Data processing layer for sharing data between C++ and Java.
 */
public class DataLayer {
	/**
	 * Sets the Device ID.
	 * 
	 * @param deviceId
	 *            The Device ID.
	 */
	public static native void setDeviceId(final String deviceId);

	/**
	 * Sets the Android ID.
	 * 
	 * @param androidId
	 *            The Android ID.
	 */
	public static native void setAndroidId(final String androidId);

	/**
	 * Sets the google advertising id.
	 * 
	 * @param id
	 *            The Google Advertising ID.
	 */
	public static native void setGoogleAdvertisingID(final String id);

	/**
	 * Sets the local mac address.
	 * 
	 * @param address
	 *            The local mac address.
	 */
	public static native void setLocalMacAddress(final String address);

	/**
	 * Sets the device model.
	 * 
	 * @param model
	 *            The device model.
	 */
	public static native void setDeviceModel(final String model);

	/**
	 * Sets the version name.
	 * 
	 * @param versionName
	 *            The version name.
	 */
	public static native void setVersionName(final String versionName);
	
	/**
	 * Sets the package name.
	 * 
	 * @param packageName
	 *            The package name.
	 */
	public static native void setPackageName(final String packageName);

	/**
	 * Set CPU type
	 * 
	 * @param cpuType
	 *            CPU type
	 */
	public static native void setCUPType(final String cpuType);

	/**
	 * Every native method here throws UnsatisfiedLinkError if it is called before the library that
	 * implements it is loaded.
	 */
	public static native void setDumpFilePath(final String path);

	/**
	 * Invoke message to C++.
	 * 
	 * @param data
	 *            The raw data of the message.
	 */
	public static native void invokeMsg(final byte[] data);

	/**
	 * Send data to C++.
	 * 
	 * @param data
	 *            The raw data.
	 */
	public static native void sendDataToCpp(final byte[] data);
}
