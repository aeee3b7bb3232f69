// Stand-in for Google Play services (not served by a registry here): a plain replacement that lets the app run.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
