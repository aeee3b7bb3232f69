/*
 * Redirects an incoming push intent to GcmIntentService in this package.
 */
package com.pribelix.deportes.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM message and hands it to GcmIntentService, holding a wake lock meanwhile.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// setComponent retargets the same intent, so its extras reach the service unchanged. The
		// wake lock stays held until completeWakefulIntent is called with this intent.
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
	}
}
