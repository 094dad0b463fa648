/*
 * Handles push broadcasts whose extras carry an integer "action". For action 10001 it reads a JSON
 * payload, takes its "m_qid" message id, and reports it to the server through
 * IGGMobileDeviceService.markMessage as an online or offline arrival, depending on whether the
 * app's package owns the top running task. For action 10002 it compares the incoming client id
 * with the one kept by the inner PushStorageService. When the two differ, it saves the new id and
 * registers the device with the server. Both server calls only log their outcome.
 */
package com.syvitia.sdk.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.LocalStorage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGeTuiIntentService extends BroadcastReceiver {
    private static final String TAG="IGGGeTuiIntentService";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive() action:" + bundle.getInt("action"));
        // Only the two action codes below do any work; every other code reaches default and is
        // ignored.
        switch (bundle.getInt("action")) {
            // message payload received
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // The bytes are decoded with the platform's default charset.
                    String data = new String(payload);
                    Log.d(TAG, "Get payload data:" + data);
                    if(data!=null){
                        try {
                            // getString throws JSONException when the payload is not a JSON object
                            // or has no "m_qid". The catch below only logs it, so no marking
                            // request is sent.
                            String messageId = new JSONObject(data).getString("m_qid");
                            Log.i(TAG, "Received messageId: " + messageId);
                            String messageState;
                            // The state reflects the app at the moment the broadcast arrives: if
                            // the top task is this app's, ONLINE_ARRIVAL is used, and in every
                            // other case OFFLINE_ARRIVAL.
                            if(isAppInForeground(context)){
                                messageState = IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL;
                                Log.i(TAG, "Received message when app in foreground");
                            }else{
                                messageState = IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL;
                                Log.i(TAG, "Received message when app in background");
                            }
                            Log.i(TAG, "State of queue to be updated to: " + messageState);
                            // Each message gets a new service instance. The listener only logs the
                            // result, and nothing retries a failed mark.
                            IGGMobileDeviceService messagemarkingservice = new IGGMobileDeviceService();
                            messagemarkingservice.markMessage(messageId, messageState, new IGGMobileDeviceService.MessageMarkingListener(){
                                @Override
                                public void onMessageMarkingFinished(IGGError error, boolean is_success) {
                                    if(is_success){
                                        Log.i(TAG, "markMessage success");
                                    }else{
                                        Log.i(TAG, "markMessage failed");
                                    }
                                 }
                            });
                        }catch (JSONException e) {
                            Log.w(TAG, "Data format error:" + data);
                            Log.w(TAG, "Data format error:" + e.getMessage());
                        }
                    }
                }

                break;
            // client id assigned
            case 10002:
                String registrationId = bundle.getString("clientid");
                Log.d(TAG, "registrationId:"+registrationId);
                // A new storage wrapper is created on each broadcast and reads the id saved by an
                // earlier one.
                PushStorageService service=new PushStorageService();
                String regId=service.currentRegId();
                // The new id is saved before the registration result arrives, and a failure does
                // not clear it. A later broadcast with the same id therefore takes the else branch
                // and skips registration.
                if(!regId.equals(registrationId)){
                    service.setRegId(registrationId);
                    Log.d(TAG, "storaged registrationId: "+regId);
                    Log.d(TAG, "current registrationId: "+registrationId);
                    IGGMobileDeviceService mIGGMobileDeviceService = new IGGMobileDeviceService();
                    mIGGMobileDeviceService.registerDevice(registrationId, new IGGMobileDeviceService.DeviceRegistrationListener() {

                        @Override
                        public void onDeviceRegistrationFinished(IGGError error) {
                            if(error.isOccurred()){
                                Log.d(TAG, "registrationId:"+registrationId+" Registered Device  failure");
                            }else{
                                Log.d(TAG, "registrationId:"+registrationId+" Registered Device  successfully");
                            }
                        }

                    });

                }else{
                    Log.d(TAG, "registrationId: "+registrationId+" has already been registered");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the package of the first running task's top activity equals this
     * app's package. It returns false when the task list is empty or the packages differ. The
     * SDK's application object is preferred for both the ActivityManager and the package name; the
     * receiving context is used only when the SDK has no application.
     */
    public boolean isAppInForeground(Context context) {
        if (IGGSDK.sharedInstance().getApplication() != null) {
            ActivityManager am = (ActivityManager) IGGSDK.sharedInstance().getApplication()
                 .getSystemService(Context.ACTIVITY_SERVICE);
            // The first in the list of RunningTasks is always the foreground
            // task.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (topActivity.getPackageName().equals(IGGSDK.sharedInstance()
                         .getApplication().getPackageName())) {
                    return true;
                }
            }

        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The first in the list of RunningTasks is always the foreground
            // task.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
     return false;
    }




/**
 * Wraps a LocalStorage named by storagePushName, built from the SDK's application object at
 * construction time. It is an inner, non-static class, so creating one needs an enclosing receiver
 * instance.
 */
public class PushStorageService{
        public static final String storagePushName="getui_push_message";
        private LocalStorage storage=null;

        public PushStorageService(){
            storage=new LocalStorage(IGGSDK.sharedInstance().getApplication(),storagePushName);
        }


        public String currentRegId()
        {
            return storage.readString("regId");
        }

        /**
         * The lock is held on this wrapper object, and onReceive makes a new wrapper each time. A
         * null id is written as an empty string.
         */
        public synchronized void setRegId(String regId)
        {
            if(regId==null){
                regId="";
            }
            storage.writeString("regId", regId);
        }
    }

}
