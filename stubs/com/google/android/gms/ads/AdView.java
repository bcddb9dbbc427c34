// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a banner view. With no network
// here, it fills when it has an ad unit id; the log tells what it shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String m_adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		m_adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(final AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> Log.i("AdMob", m_adUnitId == null || m_adUnitId.isEmpty()
				? "banner failed to load: no ad unit id"
				: "banner loaded " + m_adUnitId + ", test devices " + request.m_testDevices));
	}

	public void pause() {
		Log.i("AdMob", "banner paused");
	}

	public void resume() {
		Log.i("AdMob", "banner resumed");
	}

	public void destroy() {
		Log.i("AdMob", "banner destroyed");
	}
}
