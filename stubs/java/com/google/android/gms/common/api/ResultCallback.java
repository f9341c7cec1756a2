// Stand-in for Google Play services' ResultCallback (Play Games sign-in service): hears a
// PendingResult's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
