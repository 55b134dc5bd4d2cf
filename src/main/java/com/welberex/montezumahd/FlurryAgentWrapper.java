/*
 * Wraps FlurryAgent analytics behind static methods. It stores a key, starts and ends sessions
 * only while that key is non-empty, and logs events by the names defined as constants.
 */
package com.welberex.montezumahd;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class FlurryAgentWrapper {
	
	private static final String TAG = "FlurryAgentWrapper";
	
	public static final String EVENT_BUTTON_MOREGAMES = "ButtonMoreGames";
	public static final String EVENT_BUTTON_NEWSLETTER = "ButtonNewsletter";
	public static final String EVENT_BUTTON_RATING = "ButtonRating";
	
	public static final String EVENT_RATEMENU_LATER = "RateMenuLater";
	public static final String EVENT_RATEMENU_NO = "RateMenuNo";
	public static final String EVENT_RATEMENU_RATEIT = "RateMenuRateIt";
	
	public static final String EVENT_PURCHASESCREEN_PURCHASE = "PurchaseScreenPurchase";
	public static final String EVENT_PURCHASESCREEN_CLOSE = "PurchaseScreenClose";
	public static final String EVENT_PURCHASESCREEN_SUCCESS = "PurchaseScreenSuccess";

	/**
	 * Shared by the session methods: a null or empty value turns session start and end into
	 * no-ops.
	 */
	private static String key = null;

	public static void setKey(String key) {
		Log.v(TAG, "setKey( " + key + " )");
		FlurryAgentWrapper.key = key;
	}

	public static String getKey() {
		return key;
	}
	
	/**
	 * Overwrites the stored key even with null, which disables later session calls until a key is
	 * set again.
	 */
	public static void onStartSession(Context context, String key) {
		Log.v(TAG, "onStartSession(  " + context.getClass().getSimpleName() + ", " + key + " )");
		setKey(key);
		onStartSession(context);
	}
	
	public static void onStartSession(Context context) {
		Log.v(TAG, "onStartSession(  " + context.getClass().getSimpleName() + " )");
		if(getKey() != null && getKey().length() > 0) {
			// Location reporting is turned off and logging is turned on before the session starts.
			FlurryAgent.setReportLocation(false);
			FlurryAgent.setLogEnabled(true);
			FlurryAgent.enableAppCircle();
			FlurryAgent.onStartSession(context, getKey());
		}
	}

	public static void onEndSession(Context context) {
		Log.v(TAG, "onEndSession(  " + context.getClass().getSimpleName() + " )");
		if(getKey() != null && getKey().length() > 0) {
			FlurryAgent.onEndSession(context);
		}
	}

	/**
	 * Unlike the session methods, this logs without checking the key.
	 */
	public static void logEvent(String event) {
		Log.v(TAG, "logEvent(  " + event + " )");
		FlurryAgent.logEvent(event);
	}
}
