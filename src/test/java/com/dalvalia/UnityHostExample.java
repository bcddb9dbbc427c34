/*
 * Plays one game session inside Robolectric and prints, rather than asserts, what happens. Log
 * output goes to standard output, and PlayStoreBillingService answers the Play Store billing bind.
 * Once the activity is set up, each call the game's scripts would make runs in turn. After each
 * call the main looper is drained, so its posted answers print under its heading. The session ends
 * with AdsForUnity.onDestroy, then the activity's pause, stop and destroy.
 */
package com.dalvalia;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.dalvalia.ads.AdsForUnity;
import com.dalvalia.iap.AmazonIAP;
import com.dalvalia.iap.GooglePlayIAP;
import com.dalvalia.iap.MyGooglePlayIAPUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part, as a Unity game on a device plays it: Android launches the game's activity, the
 * Play Store serves billing (its stand-in), and the game's scripts make the plug-in's calls.
 * Prints the plug-in's log and every message sent to the game. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void playGame() {
		// This is set before anything logs, so the activity's own setup output prints as well.
		ShadowLog.stream = System.out;
		Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Robolectric hands this binder to a bindService whose intent matches this one in action
		// and package. Any other intent gets no service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
				new ComponentName("com.android.vending", "PlayStoreBillingService"), new PlayStoreBillingService());
		ActivityController<MyGooglePlayIAPUnityActivity> game = Robolectric.buildActivity(MyGooglePlayIAPUnityActivity.class).setup();

		// Test mode, the last argument, is off here, so Amazon's loads answer no fill and the ad
		// calls below fall back to the other networks.
		call("AdsForUnity.initAds", () -> AdsForUnity.initAds("amazon-app-key", "ca-app-pub-0000000000000000/1111111111",
				"ca-app-pub-0000000000000000/2222222222", "chartboost-app-id", "chartboost-app-signature", true, false));
		call("AdsForUnity.showBannerAdTopRight", AdsForUnity::showBannerAdTopRight);
		// There are three shows because, as AdsForUnityTest asserts, Chartboost serves only the
		// first interstitial after initAds and the later ones go on to the next network.
		for (int i = 0; i < 3; i++)
			call("AdsForUnity.showInterstitialAd", AdsForUnity::showInterstitialAd);
		call("AdsForUnity.hideBannerAds", AdsForUnity::hideBannerAds);
		call("AdsForUnity.onPause", AdsForUnity::onPause);
		call("AdsForUnity.onResume", AdsForUnity::onResume);
		call("AdsForUnity.onBackPressed", AdsForUnity::onBackPressed);
		// The second argument is the callback UID. It returns as the first field of each game
		// message, here from a store that fails every purchase.
		call("AmazonIAP.BuyInAppPurchase(gems_500, 1)", () -> AmazonIAP.BuyInAppPurchase("gems_500", "1"));
		call("AmazonIAP.BuyInAppPurchase(remove_ads, 2)", () -> AmazonIAP.BuyInAppPurchase("remove_ads", "2"));
		call("AmazonIAP.RestoreInAppPurchases(3)", () -> AmazonIAP.RestoreInAppPurchases("3"));
		// The billing service answers every buy with response code 1, so the game gets an IAP
		// service error for UIDs 4 and 5.
		call("GooglePlayIAP.BuyInAppPurchase(gems_500, 4)", () -> GooglePlayIAP.BuyInAppPurchase("gems_500", "4"));
		call("GooglePlayIAP.BuyInAppPurchase(remove_ads, 5)", () -> GooglePlayIAP.BuyInAppPurchase("remove_ads", "5"));
		call("GooglePlayIAP.RestoreInAppPurchases(6)", () -> GooglePlayIAP.RestoreInAppPurchases("6"));
		call("AdsForUnity.onDestroy, and the game's activity ends", () -> {
			AdsForUnity.onDestroy();
			game.pause().stop().destroy();
		});
	}

	/**
	 * Prints a heading, runs the script on this thread, then idles the main looper. Answers the
	 * SDKs post therefore land under this heading and not the next one.
	 */
	private static void call(String call, Runnable gameScript) {
		System.out.println("\n== The game calls " + call);
		gameScript.run();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
