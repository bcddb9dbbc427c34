// Stand-in for Amazon's Appstore IAP (com.amazon.device.iap.model): proof of one owned product.
package com.amazon.device.iap.model;

public class Receipt {
	private final String m_sku;

	public Receipt(String sku) {
		m_sku = sku;
	}

	public String getSku() {
		return m_sku;
	}
}
