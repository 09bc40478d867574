// Stand-in for Google Play Services' PendingResult: the stand-in's calls finish at once, so the
// result is known and handed to the callback when it is set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
