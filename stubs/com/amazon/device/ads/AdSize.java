// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): a banner's size.
package com.amazon.device.ads;

public class AdSize {
	public static final AdSize SIZE_320x50 = new AdSize();
}
