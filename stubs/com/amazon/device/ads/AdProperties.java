// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): what a loaded ad is like.
package com.amazon.device.ads;

public class AdProperties {
}
