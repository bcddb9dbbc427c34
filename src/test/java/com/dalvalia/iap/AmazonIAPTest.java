/*
 * Checks how AmazonIAP turns the Appstore's answers into game messages. PurchasingService answers
 * on the main looper with whatever object its static store field holds, and each test sets that
 * field. The default store fails purchases and finds nothing owned, while the anonymous stores
 * answer per sku or per restore. After idling, gameMessages gives each answer as callback UID,
 * product and message.
 */
package com.dalvalia.iap;

import static org.junit.Assert.assertEquals;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.RequestId;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.dalvalia.GameHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class AmazonIAPTest extends GameHost {
	private static final String NOTHING_OWNED = "Sorry, we could not find any in app purchases made for this game with this account in your purchase history...";

	@Before
	public void unpaidStore() {
		PurchasingService.store = new PurchasingService.Store();
	}

	@Test
	public void buyInAppPurchaseTellsTheGameTheStoresAnswer() {
		AmazonIAP.BuyInAppPurchase("gems", "7");
		idle();

		// The default store's FAILED status becomes the general Amazon error text.
		assertEquals(Arrays.asList("7#gems#Amazon App Store returned an error."), gameMessages());
	}

	@Test
	public void restoreInAppPurchasesTellsTheGameNothingIsOwned() {
		AmazonIAP.RestoreInAppPurchases("9");
		idle();

		assertEquals(Arrays.asList("9#" + NOTHING_OWNED + "#ok"), gameMessages());
	}

	@Test
	public void eachPurchaseAnswerReachesTheGameUnderItsProductAndCallback() {
		// A store that answers by sku, as a paid account would see it.
		PurchasingService.store = new PurchasingService.Store() {
			@Override
			public PurchaseResponse purchase(RequestId requestId, String sku) {
				if (sku.equals("owned"))
					return new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.ALREADY_PURCHASED, null);
				if (sku.equals("gone"))
					return new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.INVALID_SKU, null);
				if (sku.equals("noreceipt"))
					return new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, null);
				return new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, new Receipt(sku));
			}
		};
		// All four buys are posted before one idle. Each message still keeps its own call's UID
		// and sku. ALREADY_PURCHASED counts as ok, INVALID_SKU gives the not-available text, and
		// SUCCESSFUL without a receipt is an internal error.
		AmazonIAP.BuyInAppPurchase("gems", "1");
		AmazonIAP.BuyInAppPurchase("owned", "2");
		AmazonIAP.BuyInAppPurchase("gone", "3");
		AmazonIAP.BuyInAppPurchase("noreceipt", "4");
		idle();

		assertEquals(Arrays.asList("1#gems#ok", "2#owned#ok", "3#gone#This in app product is not available anymore.",
				"4#noreceipt#Internal Error!"), gameMessages());
	}

	@Test
	public void restoreReportsEachOwnedProductThenASummaryOrTheStoresFailure() {
		PurchasingService.store = new PurchasingService.Store() {
			@Override
			public PurchaseUpdatesResponse purchaseUpdates() {
				return new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
						Arrays.asList(new Receipt("gems"), new Receipt("no_ads")));
			}
		};
		AmazonIAP.RestoreInAppPurchases("5");
		idle();
		PurchasingService.store = new PurchasingService.Store() {
			@Override
			public PurchaseUpdatesResponse purchaseUpdates() {
				return new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.FAILED, null);
			}
		};
		AmazonIAP.RestoreInAppPurchases("6");
		idle();

		// A successful restore first sends each receipt's sku under UID -1. The summary follows
		// under the restore's UID, with each sku followed by four spaces. A FAILED restore puts -1
		// in the product field.
		assertEquals(Arrays.asList("-1#gems#ok", "-1#no_ads#ok",
				"5#Restored purchases:\ngems    no_ads    \nIf you still miss any of your bought products, please try to restart the game. If this does not help please contact us!#ok",
				"6#-1#Could not retrieve product list from Amazon Store!"), gameMessages());
	}
}
