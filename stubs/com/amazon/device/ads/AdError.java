// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): why an ad did not load.
package com.amazon.device.ads;

public class AdError {
	private final String m_code;

	AdError(String code) {
		m_code = code;
	}

	public String getCode() {
		return m_code;
	}
}
