// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): an ad that answers a listener.
package com.amazon.device.ads;

public interface Ad {
}
