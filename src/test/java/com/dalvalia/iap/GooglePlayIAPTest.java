/*
 * Checks GooglePlayIAP and MyGooglePlayIAPUnityActivity against a billing service registered for
 * the Play Store bind intent. That service is either the unpaid PlayStoreBillingService or
 * PaidBillingService, which answers by sku. A buy that gets a buy intent opens the purchase
 * screen. Its result returns through the activity's onActivityResult with request code 1001, which
 * purchaseScreenReturns fakes using JSON purchase data. Each test reads the outcome from
 * gameMessages as callback UID, product and message.
 */
package com.dalvalia.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStoreBillingService;
import com.dalvalia.GameHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GooglePlayIAPTest extends GameHost {
	private static final String NOTHING_OWNED = "Sorry, we could not find any in app purchases made for this game with this account in your purchase history...";

	/** A billing service for a paying account: "owned" is owned already, "broken" gets error 5. */
	private class PaidBillingService extends IInAppBillingService.Stub {
		/**
		 * The response code getPurchases reports. A test sets it to a non-zero value to make a
		 * restore fail.
		 */
		int purchasesResponseCode = 0;

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle answer = new Bundle();
			// For example, "owned" gets 7, which the tests expect as ok, and "broken" gets 5,
			// which becomes "IAP service returned an error (code: 5)!".
			answer.putInt("RESPONSE_CODE", sku.equals("owned") ? 7 : sku.equals("broken") ? 5 : 0);
			// A real PendingIntent lets the plug-in start its sender. Robolectric records that
			// start, and the first test reads it back.
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", purchasesResponseCode);
			answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("gems", "no_ads")));
			return answer;
		}
	}

	private void playStoreServes(IBinder billingService) {
		Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
				new ComponentName("com.android.vending", "BillingService"), billingService);
	}

	private void purchaseScreenReturns(int resultCode, String purchaseData) {
		// 1001 is the request code the first test reads back from the launched purchase screen. A
		// result under 1002 adds no message.
		shadowOf(activity).callOnActivityResult(1001, resultCode, new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData));
	}

	private static String purchaseData(String productID, String callbackUID, int purchaseState) {
		// For example, purchaseData("gems", "4", 0) gives
		// {"productId":"gems","developerPayload":"4","purchaseState":0}. The callback UID travels
		// as the developer payload.
		return "{\"productId\":\"" + productID + "\",\"developerPayload\":\"" + callbackUID + "\",\"purchaseState\":" + purchaseState + "}";
	}

	private static void buy(String productID, String callbackUID) {
		GooglePlayIAP.BuyInAppPurchase(productID, callbackUID);
		idle();
	}

	@Test
	public void buyInAppPurchaseOpensThePurchaseScreenAndTellsTheGameItsResult() {
		playStoreServes(new PaidBillingService());
		buy("gems", "4");
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		purchaseScreenReturns(Activity.RESULT_OK, purchaseData("gems", "4", 0));
		// The message asserted comes from the screen's result, which is only faked after the buy.
		assertEquals(Arrays.asList("4#gems#ok"), gameMessages());
	}

	@Test
	public void restoreInAppPurchasesTellsTheGameNothingIsOwned() {
		playStoreServes(new PlayStoreBillingService());
		GooglePlayIAP.RestoreInAppPurchases("6");
		idle();

		assertEquals(Arrays.asList("6#" + NOTHING_OWNED + "#ok"), gameMessages());
	}

	@Test
	public void theGamesActivityHandsOnThePurchaseResultAndUnbindsOnDestroy() {
		playStoreServes(new PlayStoreBillingService());
		buy("gems", "1");
		// The unpaid service answered the buy with code 1, which gives UID 1 its error. This 1002
		// result adds nothing.
		shadowOf(activity).callOnActivityResult(1002, Activity.RESULT_OK, null);
		purchaseScreenReturns(Activity.RESULT_OK, purchaseData("gems", "2", 0));
		activity.onDestroy();

		assertEquals(Arrays.asList("1#gems#IAP service returned an error (code: 1)!", "2#gems#ok"), gameMessages());
		// onDestroy unbinds exactly one connection and clears the static Instance.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
		assertNull(MyGooglePlayIAPUnityActivity.Instance());
	}

	@Test
	public void thePurchaseStateDecidesTheGamesMessage() {
		// No service is bound here, so the result is handled on its own. State 0 gives ok, 1
		// canceled and 2 refunded.
		purchaseScreenReturns(Activity.RESULT_OK, purchaseData("gems", "1", 0));
		purchaseScreenReturns(Activity.RESULT_OK, purchaseData("gems", "2", 1));
		purchaseScreenReturns(Activity.RESULT_OK, purchaseData("gems", "3", 2));

		assertEquals(Arrays.asList("1#gems#ok", "2#gems#error: purchase state of gems was canceled by Google Play!",
				"3#gems#error: purchase gems was refunded by Google Play!"), gameMessages());
	}

	@Test
	public void anOwnedItemIsOkAndAnotherResponseCodeIsAnError() {
		playStoreServes(new PaidBillingService());
		buy("owned", "1");
		buy("broken", "2");

		assertEquals(Arrays.asList("1#owned#ok", "2#broken#IAP service returned an error (code: 5)!"), gameMessages());
	}

	@Test
	public void aFailedPurchaseScreenReportsTheLastProductAndCallback() {
		playStoreServes(new PaidBillingService());
		buy("gems", "1");
		// A cancel carries no data, yet its message names gems and UID 1, so the last buy's
		// product and UID are reported and the code shows as null. Unparseable JSON falls back the
		// same way, to no_ads and 2.
		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		buy("no_ads", "2");
		purchaseScreenReturns(Activity.RESULT_OK, "not json");

		List<String> messages = gameMessages();
		assertEquals("1#gems#Google Play returned an error (code: null)!", messages.get(0));
		assertTrue(messages.get(1), messages.get(1).startsWith("2#no_ads#Internal error parsing JSON: "));
		assertEquals(2, messages.size());
	}

	@Test
	public void noBillingServiceBehindTheBindMeansNoConnection() {
		// With no binder registered, the bind finds nothing and the buy reports a connection
		// error.
		buy("gems", "3");

		assertEquals(Arrays.asList("3#gems#Internal error, could not connect to Google Play!"), gameMessages());
	}

	@Test
	public void restoreReportsEachOwnedProductThenASummaryOrTheServicesError() {
		PaidBillingService billingService = new PaidBillingService();
		playStoreServes(billingService);
		GooglePlayIAP.RestoreInAppPurchases("5");
		idle();
		billingService.purchasesResponseCode = 6;
		// This restore is not idled, yet its error is asserted. With code 6 it names the App Store
		// and puts -1 in the product field.
		GooglePlayIAP.RestoreInAppPurchases("6");

		assertEquals(Arrays.asList("-1#gems#ok", "-1#no_ads#ok",
				"5#Restored purchases:\ngems    no_ads    \nIf you still miss any of your bought products, please try to restart the game. If this does not help please contact us!#ok",
				"6#-1#Could not retrieve product list from App Store!"), gameMessages());
	}
}
