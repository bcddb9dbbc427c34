// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): the app's key and modes. With no network
// here, an ad can only be filled in test mode, with a key kept; else it answers no fill.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRegistration {
	private static String s_appKey;
	private static boolean s_isLogging;
	private static boolean s_isTesting;

	public static void setAppKey(String appKey) {
		if (appKey == null || appKey.isEmpty())
			throw new IllegalArgumentException("Amazon app key is null or empty");
		s_appKey = appKey;
	}

	public static void enableLogging(boolean enable) {
		s_isLogging = enable;
	}

	public static void enableTesting(boolean enable) {
		s_isTesting = enable;
	}

	/** Answers the listener later, on the main looper: loaded, or no fill. */
	static void answerLoad(final Ad ad, final AdListener listener, final Runnable onLoaded) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (s_appKey != null && s_isTesting) {
				onLoaded.run();
				listener.onAdLoaded(ad, new AdProperties());
			} else {
				listener.onAdFailedToLoad(ad, new AdError("NO_FILL"));
			}
		});
	}
}
