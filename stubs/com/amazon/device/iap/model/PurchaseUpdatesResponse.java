// Stand-in for Amazon's Appstore IAP (com.amazon.device.iap.model): the answer to a restore.
package com.amazon.device.iap.model;

import java.util.List;

/**
 * Unlike Amazon's class, it has no hasMore or getUserData.
 */
public class PurchaseUpdatesResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final RequestStatus m_requestStatus;
	private final List<Receipt> m_receipts;

	public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts) {
		m_requestStatus = requestStatus;
		m_receipts = receipts;
	}

	public RequestStatus getRequestStatus() {
		return m_requestStatus;
	}

	public List<Receipt> getReceipts() {
		return m_receipts;
	}
}
