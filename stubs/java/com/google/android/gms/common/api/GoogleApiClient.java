// Stand-in for Google Play services (not served by a registry here): a plain replacement that lets the app run.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/** connect() signs in at once and calls back onConnected on the main thread. */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private ConnectionCallbacks callbacks;
	private boolean connected;

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connected = true;
				if (callbacks != null) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		/**
		 * Dropped here, so failures never arrive; Play services call this listener when connecting
		 * fails.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/** The APIs and scopes are plain names here. */
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}
}
