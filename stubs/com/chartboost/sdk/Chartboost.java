// Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost). With no network here, an
// interstitial is cached at once once the app id and signature are set. As no screen shows here,
// a shown ad closes at once; the log tells it, and the calls it is handed from the game's life.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static String s_appId;
	private static String s_appSignature;
	private static final Set<String> s_cachedLocations = new HashSet<String>();

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		s_appId = appId;
		s_appSignature = appSignature;
	}

	public static void cacheInterstitial(String location) {
		if (s_appId != null && !s_appId.isEmpty() && s_appSignature != null && !s_appSignature.isEmpty())
			s_cachedLocations.add(location);
	}

	public static boolean hasInterstitial(String location) {
		return s_cachedLocations.contains(location);
	}

	public static void showInterstitial(String location) {
		if (s_cachedLocations.remove(location))
			Log.i("Chartboost", "interstitial shown and closed at " + location);
	}

	public static void onCreate(Activity activity) {
		Log.i("Chartboost", "onCreate");
	}

	public static void onStart(Activity activity) {
		Log.i("Chartboost", "onStart");
	}

	public static void onPause(Activity activity) {
		Log.i("Chartboost", "onPause");
	}

	public static void onResume(Activity activity) {
		Log.i("Chartboost", "onResume");
	}

	public static void onStop(Activity activity) {
		Log.i("Chartboost", "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i("Chartboost", "onDestroy");
	}

	/** Whether an ad took the back press: none stays on screen here. */
	public static boolean onBackPressed() {
		Log.i("Chartboost", "onBackPressed");
		return false;
	}
}
