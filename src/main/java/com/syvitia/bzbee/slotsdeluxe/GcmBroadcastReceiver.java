/*
 * Receives push broadcasts and shows one custom-layout notification per ordinary message.
 * onReceive first asks HandlerGcm whether notifications are enabled and drops the broadcast if
 * they are not. Otherwise it stores the context in ctx, which sendNotification relies on, and
 * builds a notification from the app name and the "msg" extra. Every notification uses the same
 * id, so a new push replaces the one already showing rather than stacking.
 */
package com.syvitia.bzbee.slotsdeluxe;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.bzbee.slotsdeluxe_de.R;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	static final String TAG = "GcmBroadcastReceiver";

	Context ctx;

	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Do not accept intent if the notify is disabled.
		if (!HandlerGcm.getInstance().isNotifyEnable(context)) {
			// Returning here also skips setResultCode, so a disabled broadcast keeps whatever
			// result code it arrived with.
			return;
		}

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

		ctx = context;

		String messageType = gcm.getMessageType(intent);

		/*
		 * The getMessageType() intent parameter must be the intent you received
		 * in your BroadcastReceiver.
		 */
		if (!"send_error".equals(messageType)
				&& !"deleted_messages".equals(messageType)) {
			String notificationTitle = context.getString(R.string.app_name);

			String pushType = intent.getExtras().getString("pushtype");
			// getExtras() must be non-null for a message that reaches this branch; a missing "msg"
			// extra leaves the body text null.
			String content = intent.getExtras().getString("msg");

			sendNotification(notificationTitle, content);
		}

		// Set for every broadcast that passes the enable check, error types included.
		setResultCode(Activity.RESULT_OK);
	}

	private void sendNotification(String title, String msg) {
		RemoteViews contentView = new RemoteViews(ctx.getPackageName(),
				R.layout.gcm_notification);
		contentView.setImageViewResource(R.id.gcmbg, R.drawable.gcm_bg);
		contentView.setImageViewResource(R.id.gcmIcon, com.syvitia.sdk.R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.gcmcontentTitle, title);
		contentView.setTextColor(R.id.gcmcontentTitle, Color.WHITE);
		contentView.setTextViewText(R.id.gcmContentMsg, msg);
		contentView.setTextColor(R.id.gcmContentMsg, Color.WHITE);

		// Request code 0 and no flags; tapping the notification opens SlotsDeluxe.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				new Intent(ctx, SlotsDeluxe.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				ctx);
		mBuilder.setContent(contentView);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setSmallIcon(com.syvitia.sdk.R.drawable.ic_launcher);
		// The LED blinks red, on for 1000 ms and off for 1000 ms.
		mBuilder.setLights(Color.RED, 1000, 1000);
		// The notification is removed when the user taps it.
		mBuilder.setAutoCancel(true);

		mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the fixed NOTIFICATION_ID of 1, this replaces any notification this receiver posted
		// earlier.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
