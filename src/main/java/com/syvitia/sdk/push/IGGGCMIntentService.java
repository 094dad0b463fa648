package com.syvitia.sdk.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.sdk.R;

public class IGGGCMIntentService extends IntentService  {
	
	protected static final String TAG = "GCMIntentService";

    
    public IGGGCMIntentService () {
    	super(IGGGCMIntentService.class.getName());
    }

    public IGGGCMIntentService (String name) {
    	super(name);
    }
    
    @Override
	protected void onHandleIntent(Intent intent) {
    	Log.e("IGGGCMIntentService","--------onHandleIntent------");
       
        Context context = getApplicationContext();
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Calling isEmpty forces the extras to unparcel; an empty bundle skips all handling but
        // still releases the wake lock.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e("onHandleIntent","Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.e("onHandleIntent","Deleted messages on server: " + extras.toString());
                
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // This loop represents the service doing some work.
                for (int i=0; i<4; i++) {
                    Log.i(TAG, "Working... " + (i+1)+ "/4 @ " + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(4000L);
                    } catch (InterruptedException e) {
                    	Log.e("onHandleIntent",e.getMessage());
                    }
                }
                
                // Reports receipt to the server before the notification is shown.
                IGGGCMPushNotification.onMessage(context,intent);
                
				messageHandler(context,intent);
            }
        }
        
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        IGGGcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
	 * messageHandler
	 * Issues a notification to inform the user that server has sent a message
	 * 
	 * @param Context context 
	 * @param Intent intent
	 * */
    protected void messageHandler (Context context, Intent intent) {
    	// If the launch activity class cannot be loaded, no notification is posted.
    	try {
			generateNotification(context, intent.getExtras().getString("msg"), getLaunchActivity(context));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    /**
	 * notificationTitle
	 * Returns the title for the notification; defaults to the app name
	 * 
	 * @param Context context
	 * @return String title
	 * */
        protected String notificationTitle (Context context) {
        	return context.getString(R.string.app_name);
        }

    /**
	 * notificationIcon
	 * Return the icon for use in the notification
	 * 
	 * @param Context context 
	 * @return int icon (resource identifier)
	 * */
    protected int notificationIcon (Context context) {
    	return R.drawable.ic_stat_gcm;
    }

    /**
     * generateNotification 
     * Issues a generic notification
     * 
     * @param Context context 
     * @param String message
     * @param Class<?> forActivity
     * */
    private void generateNotification(Context context, String message, Class<?> forActivity) {
        int icon = notificationIcon(context);
        String title = notificationTitle(context);
        
        Intent notificationIntent = new Intent(context, forActivity);
        
        // CLEAR_TOP with SINGLE_TOP reuses a running launch activity instead of stacking a new
        // one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        Notification notification = new Notification(icon, message, System.currentTimeMillis());
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Use the default notification lights
        notification.defaults = Notification.DEFAULT_LIGHTS;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 means each new message replaces the previous notification.
        notificationManager.notify(0, notification);
    }
    
    /**
     * getLaunchActivity
     * 
     * @param Context context 
     * @return Class<?> activity
     * @throws ClassNotFoundException 
     * */
    protected Class<?> getLaunchActivity(Context context) throws ClassNotFoundException {
    	
    	 String packageName = context.getApplicationContext().getPackageName();
    	 
    	 // Resolves the launcher activity of this package so a tap on the notification opens the
    	 // app.
    	 String classname = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
    	 
    	 return Class.forName(classname);
    }

}
