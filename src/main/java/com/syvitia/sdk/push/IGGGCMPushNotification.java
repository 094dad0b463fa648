/*
 * Manages Google Cloud Messaging registration for the app as a lazily created singleton and
 * reports message states to the server. initialize reuses a registration ID saved in local storage
 * for the current app version, or else registers on a worker thread; the new ID is posted to a
 * Handler, sent to the server through IGGMobileDeviceService and stored only once the server
 * accepts it. Progress is announced by local broadcasts to receivers added with registerReceiver,
 * which onDestroy unregisters. Static onMessage and instance onMessageRead mark queued messages as
 * arrived or read.
 */
package com.syvitia.sdk.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGMobileDeviceService;
import com.syvitia.util.LocalStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IGGGCMPushNotification implements IIGGPushNotification {
	/**
	 * Extra key under which sendBroadcast puts its text; it has the same value as the broadcast
	 * action.
	 */
	public static final String BROADCAST_EXTRA_KEY = "com.syvitia.sdk.push.NOTIFICATION_ACTION";
	private static final String TAG = "IGGPushNotification"; 
	private Context context;
	/**
	 * Lets initialize and uninitialize do their work once per cycle; it stays true after a failed
	 * registration, so a later initialize does not retry until uninitialize has run.
	 */
	private boolean isInitialized;
	/**
	 * False when Play Services is unavailable or GCMRegistrar rejects the device; initialize does
	 * not check it, it is only read through isSupported.
	 */
	private boolean isSupported;
	private static IGGGCMPushNotification instance;
	private GoogleCloudMessaging gcm;
	private AsyncTask<Void, Void, Void> registerTask;
	/**
	 * Reassigned to a new GCMInfo_file store on each read or write of the registration ID.
	 */
	private LocalStorage storage;
	private static final String NOTIFICATION_ACTION = "com.syvitia.sdk.push.NOTIFICATION_ACTION";
	private static final String PROPERTY_APP_VERSION = "appVersion"; 
	public static final String PROPERTY_REG_ID = "registration_id"; 
	/**
	 * Message code for handing a fresh registration ID to the handler.
	 */
	public static final int REGISTERREQUEST = 2; 

	/**
	 * Created by the first registerReceiver call and set back to null by onDestroy.
	 */
	private ArrayList<BroadcastReceiver> registeredMessageReceivers;

	/**
	 * Built during field initialization with the no-argument constructor, so it is bound to the
	 * Looper of the thread that first calls sharedInstance; the server registration runs there,
	 * not on the GCM worker thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGISTERREQUEST: {
				final String registrationId = (String) msg.obj;
				Log.i(TAG, "registrationId :" + registrationId);
				IGGMobileDeviceService iggmds = new IGGMobileDeviceService();
				iggmds.registerDevice(registrationId, new IGGMobileDeviceService.DeviceRegistrationListener() {
					@Override
					public void onDeviceRegistrationFinished(IGGError error) {
						// The ID is saved only after the server accepts it, so on failure storage
						// still holds none and a later initialize cycle registers again.
						if (error.isNone()) {
							storeRegistrationId(registrationId);
							sendBroadcast("From GCM Server: successfully added device!");
						} else { 
							sendBroadcast("From GCM Server: unsuccessfully added device!");
						}
						
					}
				});
			}
				break;
			}
		}
	};
	
	private IGGGCMPushNotification() {
		this.isInitialized = false;
		this.isSupported = true;
		// Reads the application from IGGSDK, so the SDK must have its application set before the
		// first sharedInstance call.
		this.context = IGGSDK.sharedInstance().getApplication();
		
		// Check to see if Google Play Services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this.context);
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.i(TAG, "This device GCM is not supported. No valid Google Play Services APK found");
			this.isSupported = false;
		}

		// Check that the device supports GCM
		try {
			// Throws UnsupportedOperationException on devices without GCM support; caught so the
			// device is flagged instead of construction failing.
			GCMRegistrar.checkDevice(this.context);
		} catch (UnsupportedOperationException e) {
			Log.e(TAG,"GCM does not been supported by this device, package com.google.android.gsf not found");
			this.isSupported = false;
		}
		// Make sure the manifest was properly set
		GCMRegistrar.checkManifest(this.context);
	}

	public static IGGGCMPushNotification sharedInstance() {
		if (instance == null)
			instance = new IGGGCMPushNotification();
		return instance;
	}

	public boolean isSupported() {
		return this.isSupported;
	}
	@Override
	public IIGGPushNotification initialize() {
		if (!this.isInitialized) {
			this.isInitialized = true;
			gcm = GoogleCloudMessaging.getInstance(context);
			String registrationId = getRegistrationId(context);
			// An empty ID means none is stored or it was saved under another app version, so
			// registration starts over.
			if (registrationId.equals(""))  {
				gcmRegisterDevice();
			} else {
				Log.i(TAG," device successfully registered." +
						"registrationId Already exists. registrationId:" +
						registrationId);
			}
		}
		
		return this;
	}
	
	/**
	 * gcm.register blocks on the network, so it runs on a new thread; an IOException is only
	 * logged and nothing retries.
	 */
	private void gcmRegisterDevice() {
		new Thread(new Runnable() {
			
			public void run() {
				try {
					// gcm is normally set by initialize; this covers the case where it is still
					// null.
					if (gcm == null) {
						Log.i(TAG, "GoogleCloudMessaging Start Initialization");
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					Log.i(TAG, "GoogleCloudMessaging Successful Initialization");
					String registrationId = gcm.register(IGGSDK.sharedInstance().getGCMSenderId());
					Log.i(TAG, "Device registered, registration ID=" + registrationId);
					postRegistrationId(registrationId);
				} catch(IOException ex) {
					Log.e(TAG, "gcmRegisterDevice Error :" +  ex.getMessage());
				}
			}
		}).start();
	}
	
	/**
	 * Returns the stored ID, or an empty string when none is stored or its saved versionCode
	 * differs from the current one; an ID saved at versionCode 5 is discarded once the app reports
	 * 6.
	 */
	@SuppressWarnings("deprecation")
	private String getRegistrationId(Context context) {
		storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "GCMInfo_file");
		  String registrationId = storage.readString(PROPERTY_REG_ID);
		  if (registrationId.equals("")) {
		        Log.i(TAG, "Registration not found.");
		        return "";
		   }
		  
		  int registeredVersion = storage.readInt(PROPERTY_APP_VERSION);
		  int currentVersion = getAppVersion(context);
		  if (registeredVersion != currentVersion) {
		        Log.i(TAG, "App version changed.");
		        return "";
		   }
		    return registrationId;
		   
	}
		  
	/**
	 * Writes the ID together with the current versionCode; storing an empty ID clears the
	 * registration.
	 */
	private void storeRegistrationId(String regId) {
		storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "GCMInfo_file");
		    int appVersion = getAppVersion(context);
		    Log.i(TAG, "Saving registrationId: " + regId);
		    storage.writeString(PROPERTY_REG_ID, regId);
		    Log.i(TAG, "Saving registrationId on app version: " + appVersion);
		    storage.writeInt(PROPERTY_APP_VERSION, appVersion);
	}
	
	@Override
	public void uninitialize() {
		// The stored ID is cleared before unregister is called, so the local record is empty even
		// if unregister throws; isInitialized is reset either way.
		if (isInitialized) {
	        try {
	        	Log.e(TAG, "gcm start uninitialize");
	        	
	        	String registrationId = getRegistrationId(context);
	        	if (!registrationId.equals("")) {
	                storeRegistrationId("");
	                if (gcm == null) {
	                	gcm = GoogleCloudMessaging.getInstance(context); 
	                }
	                gcm.unregister();
	                Log.e(TAG, "gcm uninitialize success"); 
	        	}
        	} catch(IOException ex) {
                Log.i(TAG,"gcm uninitialize error: " + ex.getMessage());
        	}
			this.isInitialized = false;
		}
	}
	
	/**
	 * Marks the queued message on the server: online arrival if the app is in the foreground,
	 * otherwise offline arrival.
	 */
	public static void onMessage(Context context, Intent intent) {
		// getExtras() must be non-null; m_qid identifies the queued message the server marks.
		String message = intent.getExtras().getString("msg");
        String messageId = intent.getExtras().getString("m_qid");
        Log.i(TAG, "Received message: " + message);
        Log.i(TAG, "Received messageId: " + messageId);
        
        String messageState;
        if (isAppInForeground(context)) {
        	Log.i(TAG, "Received message when app in foreground");
            messageState = IGGMobileDeviceService.MESSAGE_STATE_ONLINE_ARRIVAL;
        } else {
        	Log.i(TAG, "Received message when app in background");
            messageState = IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_ARRIVAL;
        }

        Log.i(TAG, "State of queue to be updated to: " + messageState);
        
        IGGMobileDeviceService iggmds = new IGGMobileDeviceService();
        iggmds.markMessage(messageId, messageState, 
        		new IGGMobileDeviceService.MessageMarkingListener() {
					@Override
					public void onMessageMarkingFinished(
							IGGError error, boolean markSuccess) {
						if(markSuccess) {
							Log.i(TAG, "markMessage success");
						} else {
							Log.i(TAG, "markMessage failed");
						}
					}
				});
	}
	
    /**
     * Marks the given queued message with MESSAGE_STATE_OFFLINE_READ; the outcome is only logged.
     */
    public void onMessageRead(String m_qid) {
        IGGMobileDeviceService iggmds = new IGGMobileDeviceService();
        iggmds.markMessage(m_qid, IGGMobileDeviceService.MESSAGE_STATE_OFFLINE_READ,
            new IGGMobileDeviceService.MessageMarkingListener() {
				public void onMessageMarkingFinished(IGGError error, boolean markSuccess) {
					if (markSuccess) { 
			        	Log.i(TAG, "onMessageRead success");
			        } else {
			        	Log.i(TAG, "onMessageRead failed"); 
			        }
				}
			});
	}

	@Override
	public void onDestroy() {
		if (registerTask != null) {
            registerTask.cancel(true);
        }
		// Unregisters every tracked receiver, then drops the list so later registerReceiver calls
		// start a new one; the singleton and isInitialized are left as they are.
		if (registeredMessageReceivers != null) { 
			Log.e(TAG,"Destroy unregister Receiver service");
			for(BroadcastReceiver messageReceiver : registeredMessageReceivers) {
    			if (messageReceiver != null) {
    				context.unregisterReceiver(messageReceiver);
    			}
			}
		}
	    registeredMessageReceivers = null;
        // gcm is set only by initialize, registration or uninitialize.
        if (gcm != null) {
        	gcm.close();
        }
	}
	
	/**
     * Gets the application version number from the PackageManager.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This is the value getRegistrationId compares with the stored appVersion.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * True when the top activity of the most recent running task belongs to this package; an empty
     * task list counts as background.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
           List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
           if (!tasks.isEmpty()) {
               ComponentName topActivity = tasks.get(0).topActivity;
               if (topActivity.getPackageName().equals(context.getPackageName())) {
                   return true;
               }
           }
           return false;
       }
    
    @SuppressWarnings("deprecation")
    public void postRegistrationId(String registrationId) {
    	Message message = new Message();
        message.what = REGISTERREQUEST;
        message.obj = registrationId;
        handler.sendMessage(message);
    }
    
    
    /**
     * Receivers are tracked so onDestroy can unregister them; a receiver registered twice is
     * tracked once, as one unregister removes it.
     */
    public void registerReceiver(BroadcastReceiver messageReceiver) {
    	Log.e(TAG,"register BroadcastReceiver");
    	// Receivers hear only the broadcasts sendBroadcast emits, each with its text under
    	// BROADCAST_EXTRA_KEY.
    	context.registerReceiver(messageReceiver, new IntentFilter(NOTIFICATION_ACTION));
    	if (registeredMessageReceivers == null) { 
    		Log.e(TAG,"init registeredMessageReceivers");
    		registeredMessageReceivers = new ArrayList<BroadcastReceiver>();
    	}
    	if (!registeredMessageReceivers.contains(messageReceiver)) {
    		registeredMessageReceivers.add(messageReceiver);
    	}
    }
    
    private void sendBroadcast(String message) {
    	Intent intent = new Intent(NOTIFICATION_ACTION);
    	intent.putExtra(BROADCAST_EXTRA_KEY, message);
    	context.sendBroadcast(intent);
    }
}
