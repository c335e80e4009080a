/*
 * Stand-in for the Flurry analytics agent (an outside analytics service, not rebuilt here): a
 * session start is only logged.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
		Log.d("FlurryAgent", "session started for " + context.getClass().getSimpleName());
	}
}
