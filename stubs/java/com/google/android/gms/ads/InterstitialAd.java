// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** An ad loads at once (reported on the main thread); each show() is counted. */
public class InterstitialAd {
	public static int shown;

	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignored; the SDK needs this id before loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		shown++;
		loaded = false;
	}
}
