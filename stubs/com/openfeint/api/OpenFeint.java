/*
 * Stand-in for OpenFeint, a game score and sign-in service that no longer exists. It signs
 * nobody in: initialize reports itself through android.util.Log (tag "OpenFeint") and the scores
 * and achievements live in memory. Callbacks arrive on the main thread.
 */
package com.openfeint.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class OpenFeint {

	static final String TAG = "OpenFeint";

	/**
	 * The delegate is never called here, unlike real OpenFeint, which reported user login changes
	 * to it.
	 */
	public static void initialize(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate) {
		Log.i(TAG, "initialize(" + settings.name + ") for " + context.getClass().getSimpleName());
	}

	/** Runs a callback on the main thread, as the service's answers arrive there. */
	public static void answer(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
