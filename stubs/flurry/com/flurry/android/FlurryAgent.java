package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent, compiled with the app: the served agent lacks
 * onStartSession(Context, String). It sends nothing; it only counts the open sessions.
 */
public final class FlurryAgent {

	private static int sessions;

	private FlurryAgent() {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		sessions++;
	}

	public static synchronized void onEndSession(Context context) {
		sessions--;
	}
}
