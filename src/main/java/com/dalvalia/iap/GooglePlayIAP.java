/*
 * Talks to the Google Play In-app Billing v3 service through an AIDL binding. The first Buy or
 * Restore call starts the bind and parks the request in static fields. onServiceConnected replays
 * the parked request once the service exists. A purchase launches a buy intent through
 * MyGooglePlayIAPUnityActivity, and the result comes back through OnActivityResult, where the
 * callback UID is recovered from the developer payload. The last launched product and UID are
 * kept, so a result without purchase data can still be reported. Every answer goes to Unity as
 * "<UID>#<product>#<msg>".
 */
package com.dalvalia.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayIAP {
	
	private static final String UNITY_OBJECT_NAME = "UtilityPlatformIAP_MessageReceiver";
	private static final String UNITY_METHOD_NAME = "OnBuyInAppPurchaseResult";
	
	// response codes from Billing API 3
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Treated like success, because the buyer already owns the item.
	 */
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	
	// used Bundle keys in Billing API 3
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	/**
	 * Activity-result extra that holds the purchase JSON with productId, developerPayload and
	 * purchaseState.
	 */
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	/**
	 * Null until the binding connects, and null again after a disconnect. Every call into Google
	 * Play goes through it.
	 */
	private static IInAppBillingService mIAPService = null;
	/**
	 * Set as soon as binding starts, not when it completes. A Buy made while the connection is
	 * still pending goes straight to BuyInAppPurchaseInternal, finds mIAPService null and is
	 * answered with the connection error.
	 */
	private static boolean m_isIAPServiceInitialized = false;
	private static String m_restorePurchasesCallbackUIDAfterBind = null;
	/**
	 * There is one pending slot per request kind, and only a call made before binding started is
	 * parked.
	 */
	private static String m_productToPurchaseAfterBind = null;
	private static String m_productCallbackUIDAfterBind = null;
	
	// remember these values to provide an error message to Unity in case the purchase flow fails
	private static String m_lastUsedProductID = null;
	private static String m_lastUsedCallbackUID = null;

	private static ServiceConnection mIAPServiceConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        	mIAPService = null;
        }
        public void onServiceConnected(ComponentName name, 
           IBinder service) {
        	
        	// Parked work is replayed only here. The slots are cleared after use, so a later
        	// reconnect does not repeat them.
        	mIAPService = IInAppBillingService.Stub.asInterface(service);
        	
        	// Both purchase slots must be set. The restore slot is checked separately, so one bind
        	// can serve one purchase and one restore.
        	if (m_productToPurchaseAfterBind != null && m_productCallbackUIDAfterBind != null)
        	{
        		BuyInAppPurchaseInternal(m_productToPurchaseAfterBind, m_productCallbackUIDAfterBind);
        		m_productToPurchaseAfterBind = null;
        		m_productCallbackUIDAfterBind = null;
        	}
        	
        	if (m_restorePurchasesCallbackUIDAfterBind != null)
        	{
        		RestoreInAppPurchasesInternal(m_restorePurchasesCallbackUIDAfterBind);
        		m_restorePurchasesCallbackUIDAfterBind = null;
        	}
        }
    };

    public static void BuyInAppPurchase(String p_productID, String p_callbackUID) {
    	
    	if (m_isIAPServiceInitialized)
    	{
    		BuyInAppPurchaseInternal(p_productID, p_callbackUID);
    	}
    	else
    	{
    		m_productToPurchaseAfterBind = p_productID;
    		m_productCallbackUIDAfterBind = p_callbackUID;
    		BindIAPService();
    	}
    }
	
	public static void RestoreInAppPurchases(String p_callbackUID) {
		
		if (m_isIAPServiceInitialized)
		{
			RestoreInAppPurchasesInternal(p_callbackUID);
		}
		else
		{
			m_restorePurchasesCallbackUIDAfterBind = p_callbackUID;
    		BindIAPService();
		}
    }

	/**
	 * The activity calls this only for request code 1001, the code used to launch the buy intent.
	 */
	public static void OnActivityResult(int p_resultCode, Intent p_data) {
		
		try
		{
			if (p_resultCode == Activity.RESULT_OK)
			{
				// get result
				String purchaseData = p_data.getStringExtra(INAPP_PURCHASE_DATA);
				JSONObject jo = new JSONObject(purchaseData);
				
				String productID = jo.getString("productId");
				// The payload passed to getBuyIntent comes back here, so the UID does not depend
				// on the static fields.
				String callbackUID = jo.getString("developerPayload");
				int purchaseState = jo.getInt("purchaseState");
				
				if(purchaseState == 0)	// purchased by google play
				{
					SendMessageToUnity(productID, callbackUID, "ok");
				}
				else if (purchaseState == 1)	// canceled by google
				{
					SendMessageToUnity(productID, callbackUID, "error: purchase state of " + productID + " was canceled by Google Play!");
				}
		        else	// refunded by google
		        {
		        	SendMessageToUnity(productID, callbackUID, "error: purchase " + productID + " was refunded by Google Play!");
		        }
				
				// book keeping
				if (m_lastUsedProductID != null && m_lastUsedProductID.equals(productID))
		        	m_lastUsedProductID = null;
				
				if (m_lastUsedCallbackUID != null && m_lastUsedCallbackUID.equals(callbackUID))
		        	m_lastUsedCallbackUID = null;
			}
			else {
				
				// error from Google Play
				String code = "null";
				if (p_data != null)
					code = p_data.getIntExtra(RESPONSE_CODE, -1) + "";
				
				// A failed result carries no payload, so only the last launched purchase can be
				// named. If it was already cleared, nothing is sent.
				if (m_lastUsedProductID != null && m_lastUsedCallbackUID != null) {
					
					SendMessageToUnity(m_lastUsedProductID, m_lastUsedCallbackUID, "Google Play returned an error (code: " + code + ")!");
					
					// reset
					m_lastUsedProductID = null;
					m_lastUsedCallbackUID = null;
				}
			}
		}
		catch (JSONException _e)
		{
			// error parsing JSON response string
			Log.e("DalvaliaIAP", "GooglePlayIAP: OnActivityResult: error parsing JSON! " + _e.getMessage());
			_e.printStackTrace();
			
			// Same recovery as a failed result: parsing failed, so the product and UID come from
			// the last launched purchase.
			if (m_lastUsedProductID != null && m_lastUsedCallbackUID != null) {
				SendMessageToUnity(m_lastUsedProductID, m_lastUsedCallbackUID, "Internal error parsing JSON: " + _e.getMessage());
				
				// reset
				m_lastUsedProductID = null;
				m_lastUsedCallbackUID = null;
			}
		}
	}
	
    public static void OnDestroy() {
        // Unbinds only when a connection exists. A bind that is still pending is not undone.
        if (mIAPService != null) {
        	MyGooglePlayIAPUnityActivity.Instance().unbindService(mIAPServiceConn);
        }
    }
    
    private static void BuyInAppPurchaseInternal(String p_productID, String p_callbackUID) {
    	
    	if (mIAPService != null) {
    		
    	    Bundle buyIntentBundle;
			try {
				// Purchase the product.
				// The callback UID is passed as developer payload and comes back with the purchase result.
				buyIntentBundle = mIAPService.getBuyIntent(3, MyGooglePlayIAPUnityActivity.Instance().getPackageName(), p_productID, "inapp", p_callbackUID);
	    	    int responseResult = buyIntentBundle.getInt(RESPONSE_CODE, -1);
	    		if (responseResult == BILLING_RESPONSE_RESULT_OK)
	    		{
	    			// remember the last param, just in case we need to enhance the error message
	    			m_lastUsedProductID = p_productID;
	    			m_lastUsedCallbackUID = p_callbackUID;
	    			
	    			PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
	        		// Request code 1001 must match the check in the activity's onActivityResult,
	        		// or the result never reaches OnActivityResult.
	        		MyGooglePlayIAPUnityActivity.Instance().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
	     	    }
	    		else if (responseResult == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)	// item already owned
	    		{
	    			// we already bought it, so call back with success
	    			SendMessageToUnity(p_productID, p_callbackUID, "ok");
	    		}
	    		else
	    		{
	    			SendMessageToUnity(p_productID, p_callbackUID, "IAP service returned an error (code: " + responseResult + ")!");
	    		}
			} catch (Exception e) {
				Log.e("DalvaliaIAP", "GooglePlayIAP: BuyInAppPurchaseInternal: error in try catch! " + e.getMessage());
				e.printStackTrace();
				SendMessageToUnity(p_productID, p_callbackUID, "Error: " + e.getMessage());
			}
    	} else {
    		SendMessageToUnity(p_productID, p_callbackUID, "Internal error, could not connect to Google Play!");
    	}
    }
    
    /**
     *  Reports every owned product to Unity, then sends a summary message to the restore callback.
    */
    private static void RestoreInAppPurchasesInternal(String p_callbackUID) {
    	
    	try {
			// A null continuation token requests the first page of owned items, and only that page
			// is read.
			Bundle ownedItems = mIAPService.getPurchases(3, MyGooglePlayIAPUnityActivity.Instance().getPackageName(), "inapp", null);
			
			int response = ownedItems.getInt(RESPONSE_CODE, -1);
		    if (response == BILLING_RESPONSE_RESULT_OK) {
		    	
		        ArrayList<String> ownedProductIDs = ownedItems.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
		        
		        String answer = "";
		        if (ownedProductIDs.size() > 0) {
		        	
		        	answer = "Restored purchases:\n";
		        	for (String productID : ownedProductIDs) {
		        		// Each owned product is announced with callback UID "-1", so it is not
		        		// tied to any pending request.
		        		SendMessageToUnity(productID, "-1", "ok");
		        		
		        		answer += productID + "    ";
	        		
		        	}
		        	
		        	answer += "\n" + "If you still miss any of your bought products, please try to restart the game. If this does not help please contact us!";
		        	
		        } else {
		        	answer = "Sorry, we could not find any in app purchases made for this game with this account in your purchase history...";
		        }
		        
		    	// The summary text travels in the product slot, addressed to the restore caller.
		    	SendMessageToUnity(answer, p_callbackUID, "ok");
		        
		    } else {
		    	SendMessageToUnity("-1", p_callbackUID, "Could not retrieve product list from App Store!");
		    }
			
		} catch (RemoteException e) {
			Log.e("DalvaliaIAP", "GooglePlayIAP: RestoreInAppPurchasesInternal: error in try catch! " + e.getMessage());
			e.printStackTrace();
			SendMessageToUnity("-1", p_callbackUID, "Error: " + e.getMessage());
		}
	}
    
    /**
     * The UID is passed in directly, so no bookkeeping is needed. Example: UID "42", product
     * "coins" and message "ok" send "42#coins#ok".
     */
    private static void SendMessageToUnity(String p_productID, String p_callbackUID, String p_msg) {
    	// <callbackUID>#<productID>#<error msg>
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_METHOD_NAME, p_callbackUID + "#" + p_productID + "#" + p_msg);
    }
    
    private static void BindIAPService() {
    	// Setting the flag first means later calls do not bind a second time.
    	m_isIAPServiceInitialized = true;
    	// setPackage makes the intent explicit, which bindService requires on Android 5.0 and
    	// later.
    	Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    	serviceIntent.setPackage("com.android.vending");
    	MyGooglePlayIAPUnityActivity.Instance().bindService(serviceIntent, mIAPServiceConn, Context.BIND_AUTO_CREATE);
    }
}
