// Stand-in for Flurry's analytics SDK (FlurryAgent). Nothing is sent anywhere: every event is written
// to the log under the tag "FlurryAgent". setLogEnabled switches the agent's own debug lines (init
// and session start and end) on or off, as the SDK's flag does; events are always written.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled = true;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String apiKey) {
		if (logEnabled) {
			Log.d(TAG, "init: " + apiKey + " for " + context.getPackageName());
		}
	}

	public static void onStartSession(Context context, String apiKey) {
		if (logEnabled) {
			Log.d(TAG, "onStartSession: " + context.getClass().getSimpleName());
		}
	}

	public static void onEndSession(Context context) {
		if (logEnabled) {
			Log.d(TAG, "onEndSession: " + context.getClass().getSimpleName());
		}
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event: " + eventId);
	}
}
