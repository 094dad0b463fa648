/*
 * Chooses the push backend on every call from the SDK's platform: the IGG platform gets the GCM
 * singleton, and any other platform gets the GeTui singleton. The instance methods delegate to
 * whichever backend is current at call time, so initialize and uninitialize act on the same
 * backend only if the platform stays the same between them.
 */
package com.syvitia.sdk.push;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;

public class IGGPushNotification {

    public static IIGGPushNotification sharedInstance(){
        return  getCurrent();
    }

    public static IIGGPushNotification getCurrent(){
        return IGGSDK.sharedInstance().getPlatform()== IGGSDKConstant.IGGPlatform.IGG ? IGGGCMPushNotification.sharedInstance():IGGGeTuiPushNotification.sharedInstance();
    }

    public boolean isSupported(){
        return getCurrent().isSupported();
    }
    /**
     * init push service
     */
    public IIGGPushNotification initialize(){
        return getCurrent().initialize();
    }

    /**
     * uninit push service
     */
    public void uninitialize(){
        getCurrent().uninitialize();
    }

}
