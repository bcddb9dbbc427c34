// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): a banner view; the log tells what it shows.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdLayout extends View implements Ad {
	private AdListener m_listener;

	public AdLayout(Context context, AdSize adSize) {
		super(context);
	}

	public void setListener(AdListener listener) {
		m_listener = listener;
	}

	public boolean loadAd() {
		AdRegistration.answerLoad(this, m_listener, () -> Log.i("AmazonAds", "banner loaded"));
		return true;
	}

	public void destroy() {
		Log.i("AmazonAds", "banner destroyed");
	}
}
