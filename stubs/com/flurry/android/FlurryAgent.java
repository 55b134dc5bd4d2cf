/*
 * Stand-in for the Flurry analytics agent, an outside service that is not served here. It only
 * reports what the app asks of it through android.util.Log (tag "FlurryAgent").
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void setReportLocation(boolean reportLocation) {
		Log.i(TAG, "setReportLocation(" + reportLocation + ")");
	}

	public static void setLogEnabled(boolean logEnabled) {
		Log.i(TAG, "setLogEnabled(" + logEnabled + ")");
	}

	public static void enableAppCircle() {
		Log.i(TAG, "enableAppCircle()");
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started for " + context.getClass().getSimpleName() + " with key " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended for " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event " + eventId);
	}
}
