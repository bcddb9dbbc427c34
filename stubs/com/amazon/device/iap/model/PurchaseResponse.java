// Stand-in for Amazon's Appstore IAP (com.amazon.device.iap.model): the answer to a purchase.
package com.amazon.device.iap.model;

import com.amazon.device.iap.RequestId;

/**
 * Lacks getUserData, which Amazon's PurchaseResponse has.
 */
public class PurchaseResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

	private final RequestId m_requestId;
	private final RequestStatus m_requestStatus;
	private final Receipt m_receipt;

	public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, Receipt receipt) {
		m_requestId = requestId;
		m_requestStatus = requestStatus;
		m_receipt = receipt;
	}

	public RequestId getRequestId() {
		return m_requestId;
	}

	public RequestStatus getRequestStatus() {
		return m_requestStatus;
	}

	public Receipt getReceipt() {
		return m_receipt;
	}
}
