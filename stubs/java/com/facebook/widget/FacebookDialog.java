// Stand-in for the Facebook Android SDK 3.x (sign-in service): the result callback of its native
// share dialogs. No native dialog exists here, so nothing ever calls it.
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog {

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {
	}
}
