// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a full-screen ad. With no network
// here, it fills when it has an ad unit id. As no screen shows here, a shown ad closes at once;
// the log tells it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private static final int ERROR_CODE_INVALID_REQUEST = 1;

	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	private String m_adUnitId;
	private AdListener m_listener;
	private boolean m_isLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		m_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		m_listener = listener;
	}

	public void loadAd(AdRequest request) {
		m_mainHandler.post(() -> {
			m_isLoaded = m_adUnitId != null && !m_adUnitId.isEmpty();
			if (m_isLoaded)
				m_listener.onAdLoaded();
			else
				m_listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
		});
	}

	public boolean isLoaded() {
		return m_isLoaded;
	}

	public void show() {
		if (!m_isLoaded)
			return;
		m_isLoaded = false;
		Log.i("AdMob", "interstitial shown and closed " + m_adUnitId);
		m_mainHandler.post(() -> {
			m_listener.onAdOpened();
			m_listener.onAdClosed();
		});
	}
}
