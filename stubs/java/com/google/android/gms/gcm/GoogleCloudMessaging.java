// Stand-in for Google Play services (not served by a registry here): a plain replacement that lets the app run.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/** register() hands out a new registration id; a message's type travels in its message_type extra. */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/**
	 * Random local id here; GCM obtains it from its servers.
	 */
	public String register(String... senderIds) throws IOException {
		return "reg-" + UUID.randomUUID();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
