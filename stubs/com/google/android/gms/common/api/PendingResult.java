// Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api), with no server:
// the result is ready at once and handed to the callback when it is set.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {

	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/**
	 * Calls back within this call, whereas the library posts the callback to the main thread.
	 */
	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
