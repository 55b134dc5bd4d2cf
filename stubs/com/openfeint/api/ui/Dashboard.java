/*
 * Stand-in for OpenFeint, a game score and sign-in service that no longer exists. Its dashboard
 * pages are not drawn: each opening is reported through android.util.Log (tag "OpenFeint").
 */
package com.openfeint.api.ui;

import android.util.Log;

public class Dashboard {

	public static void open() {
		Log.i("OpenFeint", "Dashboard opened: home");
	}

	public static void openAchievements() {
		Log.i("OpenFeint", "Dashboard opened: achievements");
	}

	public static void openLeaderboards() {
		Log.i("OpenFeint", "Dashboard opened: leaderboards");
	}
}
