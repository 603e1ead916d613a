package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent, compiled with the app: the served agent lacks
 * onStartSession(Context, String). It sends nothing.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
