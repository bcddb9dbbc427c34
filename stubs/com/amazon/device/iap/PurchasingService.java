// Stand-in for Amazon's Appstore IAP (com.amazon.device.iap.PurchasingService). Like the store, it
// answers the registered listener later, on the main looper. Its store answers unpaid: a purchase
// fails, and a restore finds nothing owned.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;

public final class PurchasingService {
	public static final boolean IS_SANDBOX_MODE = true;

	/** What the store answers. Only tests put another store here. */
	public static Store store = new Store();

	private static PurchasingListener s_listener;

	public static void registerListener(Context context, PurchasingListener listener) {
		s_listener = listener;
	}

	public static RequestId purchase(final String sku) {
		final RequestId requestId = new RequestId();
		new Handler(Looper.getMainLooper()).post(() -> s_listener.onPurchaseResponse(store.purchase(requestId, sku)));
		return requestId;
	}

	public static RequestId getPurchaseUpdates(boolean reset) {
		final RequestId requestId = new RequestId();
		new Handler(Looper.getMainLooper()).post(() -> s_listener.onPurchaseUpdatesResponse(store.purchaseUpdates()));
		return requestId;
	}

	public static class Store {
		public PurchaseResponse purchase(RequestId requestId, String sku) {
			return new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, null);
		}

		public PurchaseUpdatesResponse purchaseUpdates() {
			return new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>());
		}
	}
}
