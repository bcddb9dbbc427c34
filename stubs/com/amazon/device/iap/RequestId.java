// Stand-in for Amazon's Appstore IAP (com.amazon.device.iap): names one request to the store.
package com.amazon.device.iap;

import java.util.UUID;

public final class RequestId {
	private final String m_id = UUID.randomUUID().toString();

	@Override
	public String toString() {
		return m_id;
	}
}
