// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), with no server.
package com.google.android.gms.common;

public final class ConnectionResult {

	public static final int NETWORK_ERROR = 7;

	/**
	 * Only the error code is kept here; the library's result can also carry a resolution to start.
	 */
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
