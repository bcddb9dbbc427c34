/*
 * Routes in-app purchase and restore requests from Unity to Amazon's PurchasingService, and sends
 * each result back to a Unity receiver object as one string. The first Buy or Restore call
 * registers an AmazonPurchasingListener. The listener later calls back into the static methods
 * here with the request ID. Two maps keyed by that request ID hold the caller's callback UID and
 * the product ID until SendMessageToUnity answers the request and removes both entries. Restores
 * are tracked under the fixed key "req_id_unlock_all" instead of a returned request ID.
 */
package com.dalvalia.iap;

import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class AmazonIAP {
	
	/**
	 * While false, DebugLog discards every message.
	 */
	private static final boolean IS_DEBUG_LOGGING = false;
	
	private static final String UNITY_OBJECT_NAME = "UtilityPlatformIAP_MessageReceiver";
	private static final String UNITY_METHOD_NAME = "OnBuyInAppPurchaseResult";
	
	/**
	 * Set on the first Buy or Restore call, so the listener is registered with PurchasingService
	 * only once per process.
	 */
	private static boolean m_isIAPListenerInitialized = false;
	/**
	 * Maps request ID to the Unity caller's callback UID. Restores share one fixed key, so a
	 * second restore issued before the answer arrives overwrites the first UID.
	 */
	private static HashMap<String,String> m_openCallbacks = new HashMap<String,String>();
	/**
	 * Maps request ID to product ID. It supplies the product name for responses that carry no
	 * receipt (already purchased, failed).
	 */
	private static HashMap<String,String> m_openProducts = new HashMap<String,String>();
    
    public static void BuyInAppPurchase(String p_productID, String p_callbackUID) {
    	
    	DebugLog("BuyInAppPurchase productID("+p_productID+") callbackUID("+p_callbackUID+")");
    	
		//setup: register IAP listener
		if (!m_isIAPListenerInitialized) {
			m_isIAPListenerInitialized = true;
	    	PurchasingService.registerListener(UnityPlayer.currentActivity.getApplicationContext(), new AmazonPurchasingListener());
	    	
	    	DebugLog("BuyInAppPurchase registered listener. Sandbox mode: " + PurchasingService.IS_SANDBOX_MODE);
		}
    	
        // The listener reports back with this request ID, so both maps are filled under it right
        // after the call.
        String requestID = PurchasingService.purchase(p_productID).toString();
        m_openCallbacks.put(requestID, p_callbackUID);
        m_openProducts.put(requestID, p_productID);
        
        DebugLog("BuyInAppPurchase waiting for request " + requestID);
    }
	
	public static void RestoreInAppPurchases(String p_callbackUID) {
    	
		DebugLog("RestoreInAppPurchases callbackUID("+p_callbackUID+")");
    	
		//setup: register IAP listener
		if (!m_isIAPListenerInitialized) {
			m_isIAPListenerInitialized = true;
	    	PurchasingService.registerListener(UnityPlayer.currentActivity.getApplicationContext(), new AmazonPurchasingListener());
    	
	    	DebugLog("BuyInAppPurchase registered listener. Sandbox mode: " + PurchasingService.IS_SANDBOX_MODE);
		}
    	
    	// Passing true asks for the full purchase history rather than only the changes since the
    	// last call.
    	PurchasingService.getPurchaseUpdates(true);
        
        // The listener answers restores under this fixed key, not under a returned request ID, so
        // the UID is stored there.
        m_openCallbacks.put("req_id_unlock_all", p_callbackUID);
    }
    
    public static void OnPurchaseResponseSuccessful(String p_productID, String p_requestID) {
    	
		DebugLog("OnPurchaseResponseSuccessful productID("+p_productID+") requestID("+p_requestID+")");
    	
    	SendMessageToUnity(p_productID, p_requestID, "ok");
    }
    
    public static void OnPurchaseResponseAlreadyPurchased(String p_requestID) {
    	
		DebugLog("OnPurchaseResponseAlreadyPurchased requestID("+p_requestID+")");
    	
    	// Without a stored product there is nothing to name in the message, so the request is only
    	// logged and any callback entry for it stays in the map.
    	if (m_openProducts.containsKey(p_requestID)) {
    		SendMessageToUnity(m_openProducts.get(p_requestID), p_requestID, "ok");
    	} else {
    		Log.e("DalvaliaIAP", "AmazonIAP: OnPurchaseResponseAlreadyPurchased: there is no callback waiting for already purchased request! " + "RequestID: " + p_requestID);
    	}
    }
    
    public static void OnPurchaseResponseFailed(String p_requestID, String p_errorMessage) {
    	
		DebugLog("OnPurchaseResponseFailed requestID("+p_requestID+") errorMessage("+p_errorMessage+") ");
    	
    	if (m_openProducts.containsKey(p_requestID)) {
    		String productID = m_openProducts.get(p_requestID);
        	SendMessageToUnity(productID, p_requestID, p_errorMessage);
    	} else {
    		Log.e("DalvaliaIAP", "AmazonIAP: OnPurchaseResponseFailed: there is no callback waiting for failed request! " + "RequestID: " + p_requestID);
    	}
    }
    
    /**
     * Looks up the caller's UID by request ID and falls back to "-1" when none is stored, as for
     * the per-product restore messages. It then clears both map entries. Example: UID "7" stored
     * for a request of product "gems" with message "ok" sends "7#gems#ok".
     */
    public static void SendMessageToUnity(String p_productID, String p_requestID, String p_msg) {
    	String callbackUID = "-1";
        if (m_openCallbacks.containsKey(p_requestID)) {
        	callbackUID = m_openCallbacks.get(p_requestID);
    	}
        
        // <callbackUID>#<productID>#<error msg>
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, UNITY_METHOD_NAME, callbackUID + "#" + p_productID + "#" + p_msg);
        
        // book keeping
        m_openCallbacks.remove(p_requestID);
        m_openProducts.remove(p_requestID);
    }
    
    public static void DebugLog(String p_message) {
    	if (IS_DEBUG_LOGGING) {
    		Log.i("DalvaliaIAP", "AmazonIAP: " + p_message);
    	}
    }

}
