package com.syvitia.sdk.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands a received GCM intent to IGGGCMIntentService, holding a wake lock until the service calls
 * completeWakefulIntent.
 */
public class IGGGcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An explicit component sends the intent only to this app's own service, whatever action
		// it arrived with.
		ComponentName component = new ComponentName(context.getPackageName(), IGGGCMIntentService.class.getName());
		// The received intent is retargeted and passed on, so the service gets its extras
		// unchanged.
		startWakefulService(context, intent.setComponent(component));
	}
}
