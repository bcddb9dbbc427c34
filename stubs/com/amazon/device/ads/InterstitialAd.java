// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): a full-screen ad. As no screen shows
// here, a shown ad closes at once; the log tells it.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
	private AdListener m_listener;
	private boolean m_isLoaded;

	public InterstitialAd(Context context) {
	}

	public void setListener(AdListener listener) {
		m_listener = listener;
	}

	public boolean loadAd() {
		AdRegistration.answerLoad(this, m_listener, () -> m_isLoaded = true);
		return true;
	}

	public boolean showAd() {
		if (!m_isLoaded)
			return false;
		m_isLoaded = false;
		Log.i("AmazonAds", "interstitial shown and closed");
		new Handler(Looper.getMainLooper()).post(() -> m_listener.onAdDismissed(this));
		return true;
	}
}
