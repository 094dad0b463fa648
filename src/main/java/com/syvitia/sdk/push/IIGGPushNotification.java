package com.syvitia.sdk.push;

/**
 * push SDK adapter
 */
public interface IIGGPushNotification {

    /**
     * if push function is supported
     */
    public boolean isSupported();

    /**
     * init push service
     */
    public IIGGPushNotification initialize();

    /**
     * uninit push service
     */
    public void uninitialize();

    /**
     * release resource
     */
    public void onDestroy();

}
