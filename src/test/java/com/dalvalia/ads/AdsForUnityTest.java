/*
 * Checks how AdsForUnity routes ads across the ad networks. The tests cover which network loads
 * and shows each banner and interstitial, where a banner sits, and what happens before initAds,
 * with an empty Amazon key, or after lifecycle calls. Helpers call the plug-in and then drain the
 * main looper. Each test then checks the lines every network logs under its own tag, or finds
 * banner views by walking the activity's window. AdRegistration fills an Amazon ad only when a key
 * is set and testing is on, so isTestAds decides whether Amazon succeeds.
 */
package com.dalvalia.ads;

import static java.util.Collections.frequency;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.dalvalia.GameHost;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AdsForUnityTest extends GameHost {
	private static final String BANNER_ID = "banner-unit";
	private static final String INTERSTITIAL_ID = "interstitial-unit";

	/** Amazon fills only in test mode with a key kept; an empty key is refused. */
	private static void initAds(String amazonKey, boolean isTestAds) {
		AdsForUnity.initAds(amazonKey, BANNER_ID, INTERSTITIAL_ID, "cb-app", "cb-signature", true, isTestAds);
		// Idling delivers the load answers that AdRegistration posts to the main looper.
		idle();
	}

	private <T extends View> List<T> shown(Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The search starts at the decor view, so banners are found wherever in the window the
		// plug-in attached them.
		collect((ViewGroup) activity.getWindow().getDecorView(), type, found);
		return found;
	}

	/**
	 * The search is depth-first. A matching view is added but its children are not searched, so a
	 * match nested inside another match is not found.
	 */
	private static <T extends View> void collect(ViewGroup group, Class<T> type, List<T> found) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child))
				found.add(type.cast(child));
			else if (child instanceof ViewGroup)
				collect((ViewGroup) child, type, found);
		}
	}

	private static void showInterstitial() {
		AdsForUnity.showInterstitialAd();
		idle();
	}

	private static void showBanner() {
		AdsForUnity.showBannerAdTopRight();
		idle();
	}

	@Test
	public void initAdsPreloadsInterstitialsOfEveryNetwork() {
		initAds("amazon-key", true);

		// These loads are checked before any show, so initAds started them. Chartboost logs
		// onCreate and onStart before its first interstitial.
		assertEquals(Arrays.asList("interstitial onAdLoaded"), logs("DalvaliaAmazonAdInfo"));
		assertEquals(Arrays.asList("interstitial onAdLoaded"), logs("DalvaliaAdMobInfo"));
		showInterstitial();
		assertEquals(Arrays.asList("onCreate", "onStart", "interstitial shown and closed at Home Screen"), logs("Chartboost"));
	}

	@Test
	public void showInterstitialAdGoesToAdMobWhenChartboostAndAmazonCannotShow() {
		initAds("amazon-key", false);
		showInterstitial();
		showInterstitial();

		// Amazon has no ad loaded, so of the two shows Chartboost takes the first and AdMob the
		// second.
		assertEquals(1, frequency(logs("Chartboost"), "interstitial shown and closed at Home Screen"));
		assertEquals(Arrays.asList("interstitial shown and closed " + INTERSTITIAL_ID), logs("AdMob"));
		// Amazon, unable to show, loaded anew; AdMob loaded anew once closed.
		assertEquals(2, frequency(logs("DalvaliaAmazonAdInfo"), "interstitial onAdFailedToLoad NO_FILL"));
		assertEquals(2, frequency(logs("DalvaliaAdMobInfo"), "interstitial onAdLoaded"));
	}

	@Test
	public void interstitialsFollowTheOrderChartboostAmazonAdMobAndNeedInitAds() {
		// Before initAds no network logs anything.
		showInterstitial();
		assertTrue(logs("Chartboost").isEmpty() && logs("AmazonAds").isEmpty() && logs("AdMob").isEmpty());

		initAds("amazon-key", true);
		showInterstitial();
		showInterstitial();
		showInterstitial();
		// With Amazon filled, Chartboost shows the first interstitial and Amazon the next two.
		// Amazon's showAd needs a fresh load each time, so it reloaded after the first close, and
		// AdMob is never reached.
		assertEquals(1, frequency(logs("Chartboost"), "interstitial shown and closed at Home Screen"));
		assertEquals(Arrays.asList("interstitial shown and closed", "interstitial shown and closed"), logs("AmazonAds"));
		assertTrue(logs("AdMob").isEmpty());
	}

	@Test
	public void showBannerAdTopRightFallsBackToAdMobWhenAmazonFails() {
		initAds("amazon-key", false);
		showBanner();

		// Amazon answered no fill, so only AdMob's view is in the window, inside a LinearLayout
		// with right and top gravity.
		assertTrue(shown(AdLayout.class).isEmpty());
		AdView adMob = shown(AdView.class).get(0);
		assertEquals(Gravity.RIGHT | Gravity.TOP, ((LinearLayout) adMob.getParent()).getGravity());
		assertEquals(Arrays.asList("banner loaded " + BANNER_ID + ", test devices []"), logs("AdMob"));
	}

	@Test
	public void amazonBannerShowsAtTheTopRightOnceLoaded() {
		initAds("amazon-key", true);
		showBanner();

		assertTrue(shown(AdView.class).isEmpty());
		AdLayout amazon = shown(AdLayout.class).get(0);
		// Once Amazon loads, its AdLayout is placed with right gravity in FrameLayout params, and
		// no AdMob view appears.
		assertEquals(Gravity.RIGHT, ((FrameLayout.LayoutParams) amazon.getLayoutParams()).gravity);
		assertEquals(Arrays.asList("banner loaded"), logs("AmazonAds"));
	}

	@Test
	public void bannersGoStraightToAdMobAfterFiveAmazonFailures() {
		initAds("amazon-key", false);
		for (int i = 0; i < 6; i++)
			showBanner();

		// Of six banners, Amazon is tried and fails on the first five and is skipped on the sixth.
		// AdMob serves all six.
		assertEquals(5, frequency(logs("DalvaliaAmazonAdInfo"), "banner onAdFailedToLoad NO_FILL"));
		assertEquals(6, logs("AdMob").size());
	}

	@Test
	public void aRefusedAmazonKeySendsBannersStraightToAdMob() {
		// AdRegistration.setAppKey rejects an empty key with IllegalArgumentException. After that,
		// no banner is asked of Amazon and AdMob serves the configured banner ID.
		initAds("", false);
		showBanner();

		assertTrue(logs("DalvaliaAmazonAdInfo").stream().noneMatch(m -> m.startsWith("banner")));
		assertEquals(Arrays.asList("banner loaded " + BANNER_ID + ", test devices []"), logs("AdMob"));
	}

	@Test
	public void showBannerAdTopRightBeforeInitAdsLogsItsErrorAndShowsNothing() {
		showBanner();

		// The error goes to DalvaliaAdInfo, and neither banner view is added.
		assertEquals(Arrays.asList("showAdsTopRight, ad network IDs not set!"), logs("DalvaliaAdInfo"));
		assertTrue(shown(AdView.class).isEmpty());
		assertTrue(shown(AdLayout.class).isEmpty());
	}

	@Test
	public void testModeReplacesTheBannerIdAlone() {
		initAds("", true);
		showBanner();
		showInterstitial(); // Chartboost's
		showInterstitial();

		// In test mode AdMob's banner uses a different unit and two test device IDs, while the
		// interstitial keeps INTERSTITIAL_ID. The empty key keeps Amazon out, so the second
		// interstitial reaches AdMob.
		assertEquals(Arrays.asList("banner loaded ca-app-pub-3940256099942544/6300978111, test devices "
				+ "[85994E3567A50CEBDA93BD42546C32AD, 64119EF39EBFE81D4C5BA7F66F54FA9F]",
				"interstitial shown and closed " + INTERSTITIAL_ID), logs("AdMob"));
	}

	@Test
	public void hideBannerAdsTakesBothBannersAway() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Children are counted first to check that hideBannerAds leaves no container behind in the
		// content view.
		int contentViews = content.getChildCount();
		initAds("amazon-key", false);
		showBanner();
		// This call is not idled, so its Amazon load has no answer yet. The asserts show its
		// AdLayout already in the window beside the AdMob banner from the first call.
		AdsForUnity.showBannerAdTopRight();
		assertEquals(1, shown(AdView.class).size());
		assertEquals(1, shown(AdLayout.class).size());

		AdsForUnity.hideBannerAds();
		assertTrue(shown(AdView.class).isEmpty());
		assertTrue(shown(AdLayout.class).isEmpty());
		assertEquals(contentViews, content.getChildCount());
	}

	@Test
	public void lifecycleCallsReachTheAdMobBannerAndChartboost() {
		initAds("amazon-key", false);
		showBanner();
		AdsForUnity.onPause();
		AdsForUnity.onResume();
		AdsForUnity.onBackPressed();
		AdsForUnity.onDestroy();
		showBanner();

		String loaded = "banner loaded " + BANNER_ID + ", test devices []";
		// AdMob's banner follows pause, resume and destroy, and a banner shown after onDestroy
		// loads again with the same ID.
		assertEquals(Arrays.asList(loaded, "banner paused", "banner resumed", "banner destroyed", loaded), logs("AdMob"));
		assertEquals(Arrays.asList("onCreate", "onStart", "onPause", "onResume", "onBackPressed", "onStop", "onDestroy"), logs("Chartboost"));
	}
}
