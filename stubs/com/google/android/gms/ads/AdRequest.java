// Stand-in for Google Mobile Ads (com.google.android.gms.ads): what an ad request asks for.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder gathers test device ids into the request; setGender ignores its argument in this stub,
 * unlike Google Mobile Ads, which keeps the gender in the request.
 */
public class AdRequest {
	public static final int GENDER_MALE = 1;

	final List<String> m_testDevices;

	private AdRequest(List<String> testDevices) {
		m_testDevices = testDevices;
	}

	public static class Builder {
		private final List<String> m_testDevices = new ArrayList<String>();

		public Builder setGender(int gender) {
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			m_testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(m_testDevices);
		}
	}
}
