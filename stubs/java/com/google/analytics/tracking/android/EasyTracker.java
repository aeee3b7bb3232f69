// Stand-in for Google Analytics v3 (an analytics service, not rebuilt here): keeps the hits sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	/**
	 * Kept in sent here; Google Analytics dispatches hits instead.
	 */
	public synchronized void send(Map<String, String> params) {
		sent.add(params);
	}
}
