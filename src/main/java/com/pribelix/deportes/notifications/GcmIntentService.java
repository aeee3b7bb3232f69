/*
 * Turns GCM intents, handed over by the wakeful broadcast receiver, into one status-bar
 * notification on the IntentService worker thread. onHandleIntent sorts each intent by message
 * type. Send-error, deleted and normal messages all go to sendNotification, the last only after a
 * pause of about 25 seconds. Empty extras and unknown types post nothing. sendNotification reads
 * the text, title and target from the extras and builds the tap action. Every path ends by
 * completing the wakeful intent, which releases the receiver's wake lock.
 */
package com.pribelix.deportes.notifications;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pribelix.deportes.R;
import com.pribelix.deportes.views.SplashActivity;

public class GcmIntentService extends IntentService {

	// Constructor
	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Computed once when the class loads, so every notification this process posts reuses the same
	 * id and replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = (int) (System
			.currentTimeMillis() % Integer.MAX_VALUE);
	private NotificationManager mNotificationManager;

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type and ignore any message
			 * types that are not recognized.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification(extras, 1);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(extras, 2);
				/*
				 * If a GCM message is received
				 */
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Wait before posting the notification of the received message.
				for (int i = 0; i < 5; i++) {
					Log.i("Quiz Deportes",
							"Working... " + (i + 1) + "/5 @ "
									+ SystemClock.elapsedRealtime());
					try {
						// Five 5-second sleeps hold the worker thread for about 25 seconds. The
						// intent service handles one intent at a time, so later intents queue
						// behind this one.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
					}
				}
				Log.i("Quiz Deportes",
						"Completed work @ " + SystemClock.elapsedRealtime());
				sendNotification(extras, 0);
				Log.i("Quiz Deportes", "Received: " + extras.toString());

			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * The second argument is never read, so all three callers get the same notification layout.
	 * When the extras have no "mensaje" key, only an error is logged and nothing is posted; an
	 * empty message is shown as "Error".
	 */
	private void sendNotification(Bundle extras, int errorCode) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String msg = extras.getString("mensaje");
		if (msg != null) {
			if (msg.equals("")) {
				msg = "Error";
			}

			String destino = extras.getString("destino");
			String strObjeto = extras.getString("id_objeto");

			
			String titulo = extras.getString("titulo");
			// A missing or empty "titulo" falls back to the app name.
			if(titulo == null){
				titulo = getString(R.string.app_name);
			}
			else if(titulo.equals("")){
				titulo = getString(R.string.app_name);
			}
			
			PendingIntent contentIntent;
			if (destino != null) {
				// Only destino "descarga" opens a market details page for the id in "id_objeto";
				// any other or missing destino opens SplashActivity. Request code 0 with
				// FLAG_UPDATE_CURRENT makes each notification reuse and update the one pending
				// intent.
				if (destino.equals("descarga")) {
					Uri uri = Uri.parse("market://details?id=" + strObjeto);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					contentIntent = PendingIntent.getActivity(this, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}

				else {
					Intent intent = new Intent(this, SplashActivity.class);
					contentIntent = PendingIntent.getActivity(this, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
				}
			}
			else {
				Intent intent = new Intent(this, SplashActivity.class);
				contentIntent = PendingIntent.getActivity(this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(titulo)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
			.setAutoCancel(true)
			.setContentText(msg);
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		} else {
			Log.e("Quiz Deportes", "Error sending nofification");
		}

	}
}
