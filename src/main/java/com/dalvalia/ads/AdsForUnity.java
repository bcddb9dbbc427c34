/*
 * Connects a Unity game to three ad networks through static methods that Unity calls. It offers
 * Chartboost, Amazon and AdMob interstitials, plus one top-right banner that starts on Amazon and
 * falls back to AdMob. initAds must run first, because it stores the IDs and flags the other
 * methods read, and its posted runnable builds both interstitial objects. Most view and SDK work
 * is posted to the UI thread. The banner state lives in static fields shared by the create and
 * remove methods and the Amazon listener. The lifecycle methods pass the host activity's pause,
 * resume, back and destroy events on to the banner and Chartboost.
 */
package com.dalvalia.ads;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

public class AdsForUnity{
	private static final boolean IS_DEBUG_LOGGING = false; 
	
	/**
	 * Set by initAds and gates every debug log line except initAds' own first line, which reads
	 * the argument directly.
	 */
	private static boolean s_isDebugLogging = false;
	/**
	 * When set, initAds swaps in the test banner ID, Amazon testing is enabled, and each AdMob
	 * request registers the test devices.
	 */
	private static boolean s_isTestAds = false;
	
	private static String s_amazonID = null;
	private static String s_adMobBannerID = null;
	private static String s_adMobInterstitialID = null;
	private static String s_chartBoostInterstitialID = null;
	private static String s_chartBoostInterstitialSignature = null;
	
	private static InterstitialAd s_adMobInterstitialAd;
	private static com.amazon.device.ads.InterstitialAd s_amazonInterstitialAd;
	
	private static AdView s_adMobBannerView = null;
	private static AdLayout s_amazonBannerView = null;
	
	/**
	 * Rises by one for each Amazon banner failure and resets to 0 when an Amazon banner loads.
	 * After five failures it reaches 5, so the next createAmazonView builds an AdMob banner
	 * instead. Each of those fallbacks raises it again.
	 */
	private static int s_amazonBannerFailCounter = 0;
	private static final int AMAZON_BANNER_MAX_FAIL_COUNT = 5;
	
	
	/**
	 * Destroys whichever banner exists and nulls its field so later calls see no banner, then
	 * stops and destroys Chartboost, all on the UI thread.
	 */
	public static void onDestroy()
	{
		if (s_isDebugLogging)
			Log.e("DalvaliaAdInfo", "AdsUnityActivity.onDestroy");
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

			@Override
			public void run(){
				if (s_adMobBannerView != null){
					s_adMobBannerView.destroy();
					s_adMobBannerView = null;
				}
				
				if (s_amazonBannerView != null){
					s_amazonBannerView.destroy();
					s_amazonBannerView = null;
				}
				
				Chartboost.onStop(UnityPlayer.currentActivity);
				Chartboost.onDestroy(UnityPlayer.currentActivity);
			}
			
		});
		
		
	}
	
	/**
	 * Pauses the AdMob banner on the calling thread, then posts Chartboost's pause to the UI
	 * thread.
	 */
	public static void onPause()
	{
		if (s_isDebugLogging)
			Log.e("DalvaliaAdInfo", "AdsUnityActivity.onPause");
		
		if (s_adMobBannerView != null) {
			s_adMobBannerView.pause();
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

			@Override
			public void run(){
				Chartboost.onPause(UnityPlayer.currentActivity);
			}
			
		});
	}
	
	/**
	 * Mirrors onPause: the AdMob banner resumes on the calling thread, and Chartboost's resume is
	 * posted to the UI thread.
	 */
	public static void onResume()
	{
		if (s_isDebugLogging)
			Log.e("DalvaliaAdInfo", "AdsUnityActivity.onResume");
		
		if (s_adMobBannerView != null) {
			s_adMobBannerView.resume();
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

			@Override
			public void run(){
				Chartboost.onResume(UnityPlayer.currentActivity);
			}
			
		});
	}
	
	public static void onBackPressed()
	{
		if (s_isDebugLogging)
			Log.e("DalvaliaAdInfo", "AdsUnityActivity.onBackPressed");
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

			@Override
			public void run(){
				Chartboost.onBackPressed();
			}
			
		});
	}
	
	/**
	 * Stores every ID and flag before posting the SDK setup, so that runnable and all later calls
	 * read the new values. In test mode only the banner ID is replaced; the interstitial IDs are
	 * kept as passed.
	 */
	public static void initAds(String a_amazonID, String a_adMobBannerID, String a_adMobInterstitialID, String a_chartBoostInterstitialID, String a_chartBoostInterstitialSignature, boolean a_isDebugLogging, boolean a_isTestAds){
		if (a_isDebugLogging)
			Log.e("DalvaliaAdInfo", "AdsUnityActivity.initAds");
		
		
		s_amazonID = a_amazonID;
		s_adMobBannerID = a_isTestAds ? "ca-app-pub-3940256099942544/6300978111" : a_adMobBannerID; //TEST banner ID
		s_adMobInterstitialID = a_adMobInterstitialID;
		s_chartBoostInterstitialID = a_chartBoostInterstitialID;
		s_chartBoostInterstitialSignature = a_chartBoostInterstitialSignature;
		s_isDebugLogging = a_isDebugLogging;
		s_isTestAds = a_isTestAds;
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				initializeChartboostAds();
				initializeAmazonAds();
				initializeAdMobAds();
			}
		});
	}
	
	
	/**
	 * Does nothing until both interstitials exist. Order: a cached Chartboost ad for the named
	 * location, then Amazon, then AdMob. If Amazon's showAd returns false, a new Amazon load
	 * starts for a later call. AdMob is then shown if loaded, or else asked to load, in which case
	 * nothing appears this call.
	 */
	public static void showInterstitialAd(){
		
		if (s_amazonInterstitialAd != null && s_adMobInterstitialAd != null){
			
			UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					
					if(Chartboost.hasInterstitial("Home Screen")){
						Chartboost.showInterstitial("Home Screen");
					} 
					else if (!s_amazonInterstitialAd.showAd()) {
						if (s_isDebugLogging)
							Log.e("DalvaliaAdInfo", "failed to show amazon interstitial ad!");
						
						s_amazonInterstitialAd.loadAd();
						
						if (s_adMobInterstitialAd.isLoaded()){
							s_adMobInterstitialAd.show();		
						}
						else{
							if (s_isDebugLogging)
								Log.e("DalvaliaAdInfo", "failed to show AdMob interstitial ad (not loaded)!");
							
							s_adMobInterstitialAd.loadAd(GetAdMobAdRequest());
						}						
					}					
				}
			});	
		}
	}

	/**
	 * Returns early until initAds has stored the three IDs it checks. On the UI thread,
	 * createAmazonView always leaves at least one banner in place, either Amazon or the AdMob
	 * fallback, so loadNextAd has a view to load.
	 */
	public static void showBannerAdTopRight(){
		if (s_amazonID == null || s_adMobBannerID == null || s_adMobInterstitialID == null){
			Log.e("DalvaliaAdInfo", "showAdsTopRight, ad network IDs not set!");
			return;
		}
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				createAmazonView();
				loadNextAd();	
			}
		});	
	}
	
	/**
	 * The fail counter is left as it is, so a banner shown later still skips Amazon after enough
	 * failures.
	 */
	public static void hideBannerAds(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				removeAdMobView();
				removeAmazonView();
			}
		});	
	}
	
	/**
	 * Prefers the Amazon banner. The else branch needs an AdMob banner to have been created
	 * already, because it dereferences the field directly.
	 */
	private static void loadNextAd(){	
		if (s_amazonBannerView != null){
			s_amazonBannerView.loadAd();
		}
		else {
			s_adMobBannerView.loadAd(GetAdMobAdRequest());
		}
	}		
	
	
	/**
	 * Does nothing if an AdMob banner already exists, so repeated fallbacks don't stack holders.
	 */
	private static void createAdMobView(){	
		if (s_adMobBannerView == null){		
			LinearLayout adViewHolder = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
			adViewHolder.setOrientation(LinearLayout.HORIZONTAL);
			adViewHolder.setGravity(Gravity.RIGHT | Gravity.TOP);
			
			// The holder fills the content area, and its gravity puts the banner in the top-right
			// corner. Each new AdMob view gets its own holder, which is removed with it.
			UnityPlayer.currentActivity.addContentView(adViewHolder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			
			 // Create new ad view.
			s_adMobBannerView = new AdView(UnityPlayer.currentActivity);
			s_adMobBannerView.setAdUnitId(s_adMobBannerID);
			s_adMobBannerView.setAdSize(AdSize.BANNER);				
			
			adViewHolder.addView(s_adMobBannerView);			
		}
	}
	
	/**
	 * Undoes both steps of createAdMobView: it detaches the banner from its holder and then the
	 * holder from the content view. It then destroys the banner and clears the field so a fresh
	 * one can be built. Also called when an Amazon banner loads, leaving one banner on screen.
	 */
	private static void removeAdMobView(){
		if (s_adMobBannerView != null){
			
			ViewGroup adViewHolder = (ViewGroup) s_adMobBannerView.getParent(); 
			adViewHolder.removeView(s_adMobBannerView);
			((ViewGroup) adViewHolder.getParent()).removeView(adViewHolder);
			
			s_adMobBannerView.destroy();
			s_adMobBannerView = null;			
		}
	}
	
	/**
	 * Builds a 320x50 Amazon banner only while the fail counter is below the limit. At or above
	 * it, this goes straight to AdMob.
	 */
	private static void createAmazonView(){	
		if (s_amazonBannerView == null){	
			if (s_amazonBannerFailCounter < AMAZON_BANNER_MAX_FAIL_COUNT){
				
				s_amazonBannerView = new AdLayout(UnityPlayer.currentActivity, com.amazon.device.ads.AdSize.SIZE_320x50);	
				
				// Load results drive the switch between networks. A failure swaps to AdMob and
				// loads it; a success resets the count and drops any AdMob banner.
				s_amazonBannerView.setListener(new AdListener(){
	
					@Override
					public void onAdCollapsed(Ad ad) {
						if (s_isDebugLogging)
							Log.e("DalvaliaAmazonAdInfo", "banner onAdCollapsed");
					}
	
					@Override
					public void onAdDismissed(Ad ad) {
						if (s_isDebugLogging)
							Log.e("DalvaliaAmazonAdInfo", "banner onAdDismissed");
					}
	
					@Override
					public void onAdExpanded(Ad ad) {
						if (s_isDebugLogging)
							Log.e("DalvaliaAmazonAdInfo", "banner onAdExpanded");
					}
	
					@Override
					public void onAdFailedToLoad(Ad ad, AdError error) {
						if (s_isDebugLogging)
							Log.e("DalvaliaAmazonAdInfo", "banner onAdFailedToLoad " + error.getCode());
						
						// This nulls the Amazon field first, so the loadNextAd that follows takes
						// its AdMob branch.
						removeAmazonViewAndCreateAdMob();
						loadNextAd();
					}
	
					@Override
					public void onAdLoaded(Ad ad, AdProperties adProperties) {
						if (s_isDebugLogging)
							Log.e("DalvaliaAmazonAdInfo", "banner onAdLoaded");
						
						s_amazonBannerFailCounter = 0;
						
						removeAdMobView();
					}
					
				});	
					
				// Width is 320 density-independent pixels converted to device pixels, matching the
				// 320x50 ad size; on a display with density 2.0 that gives 640 pixels.
				FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
			            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			                    320, UnityPlayer.currentActivity.getResources().getDisplayMetrics()),
			            FrameLayout.LayoutParams.WRAP_CONTENT,
			            Gravity.RIGHT);
				
				UnityPlayer.currentActivity.addContentView(s_amazonBannerView, frameLayoutParams);
			}
			else {
				removeAmazonViewAndCreateAdMob();
			}
						
		}
	}
	
	/**
	 * The Amazon banner was added straight to the content view, so only the banner itself is
	 * removed from its parent.
	 */
	private static void removeAmazonView(){
		if (s_amazonBannerView != null){
			ViewGroup bannerViewHolder = (ViewGroup)s_amazonBannerView.getParent();
			bannerViewHolder.removeView(s_amazonBannerView);
			
			s_amazonBannerView.destroy();
			s_amazonBannerView = null;			
		}
	}
	
	/**
	 * Each call counts as one Amazon failure, whether it comes from a failed load or from
	 * createAmazonView's over-limit branch.
	 */
	private static void removeAmazonViewAndCreateAdMob(){
		++s_amazonBannerFailCounter;	
		removeAmazonView();
		createAdMobView();		
	}
	
	/**
	 * The listener reloads after each close so the next showInterstitialAd can find a loaded ad. A
	 * failed load is only logged, and showInterstitialAd retries it.
	 */
	private static void initializeAdMobAds(){
		//Initialize Ad Mob interstitial ad
		s_adMobInterstitialAd = new InterstitialAd(UnityPlayer.currentActivity);
		s_adMobInterstitialAd.setAdUnitId(s_adMobInterstitialID);		
		s_adMobInterstitialAd.loadAd(GetAdMobAdRequest());
		s_adMobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

			@Override
			public void onAdLoaded() {
				if (s_isDebugLogging)
					Log.e("DalvaliaAdMobInfo", "interstitial onAdLoaded");
			}
			
			@Override
			public void onAdOpened() {
				if (s_isDebugLogging)
					Log.e("DalvaliaAdMobInfo", "interstitial onAdOpened");
			}
			
			@Override
			public void onAdLeftApplication() {
				if (s_isDebugLogging)
					Log.e("DalvaliaAdMobInfo", "interstitial onAdLeftApplication");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (s_isDebugLogging)
					Log.e("DalvaliaAdMobInfo", "interstitial onAdFailedToLoad " + errorCode);
			}
			
			@Override
			public void onAdClosed() {
				if (s_isDebugLogging)
					Log.e("DalvaliaAdMobInfo", "interstitial onAdClosed");
				
				s_adMobInterstitialAd.loadAd(GetAdMobAdRequest());
			}

		});
	}
	
	/**
	 * Starts Chartboost with the app ID and signature and runs its create and start steps. It then
	 * caches an interstitial under the same location name that showInterstitialAd checks.
	 */
	private static void initializeChartboostAds(){
		Chartboost.startWithAppId(UnityPlayer.currentActivity, s_chartBoostInterstitialID, s_chartBoostInterstitialSignature);
		Chartboost.onCreate(UnityPlayer.currentActivity);
		Chartboost.onStart(UnityPlayer.currentActivity);
		Chartboost.cacheInterstitial("Home Screen");	
	}
	
	/**
	 * If setAppKey throws, the fail counter is set to the limit so banners skip Amazon from then
	 * on. The interstitial is still built and loaded.
	 */
	private static void initializeAmazonAds(){
		if (s_isDebugLogging)
			AdRegistration.enableLogging(true);
		if (s_isTestAds)
			AdRegistration.enableTesting(true);
		try {		
			AdRegistration.setAppKey(s_amazonID);
		} catch (Exception e1) {			
			s_amazonBannerFailCounter = AMAZON_BANNER_MAX_FAIL_COUNT;
		}
		
		s_amazonInterstitialAd = new com.amazon.device.ads.InterstitialAd(UnityPlayer.currentActivity);	
		s_amazonInterstitialAd.setListener(new AdListener(){

			@Override
			public void onAdCollapsed(Ad ad) {
				if (s_isDebugLogging)
					Log.e("DalvaliaAmazonAdInfo", "interstitial onAdCollapsed");
			}

			@Override
			public void onAdDismissed(Ad ad) {
				if (s_isDebugLogging)
					Log.e("DalvaliaAmazonAdInfo", "interstitial onAdDismissed");
				
				// Reloads after dismissal so the next showInterstitialAd can find an Amazon ad
				// ready.
				s_amazonInterstitialAd.loadAd();
			}

			@Override
			public void onAdExpanded(Ad ad) {
				if (s_isDebugLogging)
					Log.e("DalvaliaAmazonAdInfo", "interstitial onAdExpanded");
			}

			@Override
			public void onAdFailedToLoad(Ad ad, AdError error) {
				if (s_isDebugLogging)
					Log.e("DalvaliaAmazonAdInfo", "interstitial onAdFailedToLoad " + error.getCode());
			}

			@Override
			public void onAdLoaded(Ad ad, AdProperties adProperties) {
				if (s_isDebugLogging)
					Log.e("DalvaliaAmazonAdInfo", "interstitial onAdLoaded");
			}
			
		});
		
		s_amazonInterstitialAd.loadAd();	
	}	
		
	/**
	 * Builds a fresh request on every call. In test mode it registers two test devices so that
	 * they receive test ads.
	 */
	private static AdRequest GetAdMobAdRequest(){
		AdRequest.Builder builder = new AdRequest.Builder().setGender(AdRequest.GENDER_MALE);
		
		if (s_isTestAds){
			builder.addTestDevice("857E99103F77D436D8DCD4B8A0F80F44");
			builder.addTestDevice("64CF40EFBEDA9EF9E8892D76EEEB9260");
		}
		
		return builder.build();
	}
}
