// Stand-in for the games sign-in helper (part of a sign-in service, not rebuilt here): it cannot
// resolve a failed sign-in, so it shows the error and reports the failure as unresolved.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
				.setNeutralButton(android.R.string.ok, null).show();
		return false;
	}

	public static void showActivityResultError(Activity activity, int requestCode, int actResp,
			int errorDescription) {
		new AlertDialog.Builder(activity).setMessage(errorDescription)
				.setNeutralButton(android.R.string.ok, null).show();
	}
}
