/*
 * Singleton adapter that starts the com.igexin MessageManager on the SDK's application and stops
 * it again. An isInitialized flag makes repeated initialize or uninitialize calls do nothing until
 * the opposite call has run. isSupported always reports true, because nothing changes the field,
 * and onDestroy does nothing.
 */
package com.syvitia.sdk.push;

import android.util.Log;

import com.igexin.slavesdk.MessageManager;
import com.syvitia.sdk.IGGSDK;

public class IGGGeTuiPushNotification implements IIGGPushNotification {
    protected static final String TAG = "IGGGeTuiPushNotification";
    private static IGGGeTuiPushNotification instance;

    private boolean isInitialized = false;

    private boolean isSupported = true;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static IGGGeTuiPushNotification sharedInstance(){
        if(instance==null){
            instance = new IGGGeTuiPushNotification();

        }
        return instance;
    }

    @Override
    public boolean isSupported() {
        return this.isSupported;
    }

    @Override
    public IIGGPushNotification initialize() {
        if(!isInitialized){
            isInitialized = true;
            MessageManager.getInstance().initialize(IGGSDK.sharedInstance().getApplication());

            Log.i(TAG, "GeTui server has registered");
        }
        return  this;
    }

    @Override
    public void uninitialize() {
        if(this.isInitialized){
            MessageManager.getInstance().stopService(IGGSDK.sharedInstance().getApplication());
            this.isInitialized = false;
        }

    }

    @Override
    public void onDestroy() {
    }

}
