/*
 * Receives Amazon IAP callbacks and turns them into calls on AmazonIAP. Purchase responses are
 * sorted by request status into the success, already-purchased and failed handlers, keyed by the
 * response's request ID. Restore responses become one message per owned product, then a summary
 * for the callback stored under "req_id_unlock_all". User-data and product-data responses are only
 * logged.
 */
package com.dalvalia.iap;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.List;

public class AmazonPurchasingListener implements PurchasingListener{
	
	@Override
	public void onUserDataResponse(UserDataResponse p_response) {
		AmazonIAP.DebugLog("AmazonPurchasingListener: onUserDataResponse: " + p_response);
	}
	
	@Override 
	public void onProductDataResponse(ProductDataResponse p_response) {
        AmazonIAP.DebugLog("AmazonPurchasingListener: onProductDataResponse: " + p_response);
	}
    
	// restore: report every owned product, then a summary to the restore callback
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse p_response) {
    	
        AmazonIAP.DebugLog("AmazonPurchasingListener: onPurchaseUpdatesResponse: " + p_response);
    	
        // Any non-successful status produces only the single error message to the restore
        // callback.
        if(p_response.getRequestStatus().equals(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)) {
        	
        	List<Receipt> receipts = p_response.getReceipts();
        	// Example: receipts for SKUs "a" and "b" build "Restored purchases:\na    b    \n"
        	// followed by the support hint.
        	String answer = "";
        	if (receipts.size() > 0) {
        		
        		answer = "Restored purchases:\n";
	        	for (Receipt receipt : receipts ) {
	        		String productID = receipt.getSku();
	        		// Request ID "-1" is never stored, so each of these messages reaches Unity
	        		// with callback UID "-1" and leaves the maps untouched.
	        		AmazonIAP.SendMessageToUnity(productID, "-1", "ok");
	        		
	        		answer += productID + "    ";
	        	}
	        	answer += "\n" + "If you still miss any of your bought products, please try to restart the game. If this does not help please contact us!";
        		
        	} else {
        		answer = "Sorry, we could not find any in app purchases made for this game with this account in your purchase history...";
        	}
        	
        	// The summary text travels in the product slot of the message. It goes to the UID
        	// stored under the restore key, which SendMessageToUnity then removes.
        	AmazonIAP.SendMessageToUnity(answer, "req_id_unlock_all", "ok");
            
        } else {
            // Product "-1" marks that there is no summary text.
            AmazonIAP.SendMessageToUnity("-1", "req_id_unlock_all", "Could not retrieve product list from Amazon Store!");
        }
	}
    
    public void onPurchaseResponse(PurchaseResponse p_response) {
    	
    	AmazonIAP.DebugLog("AmazonPurchasingListener: onPurchaseResponse: status(" + p_response.getRequestStatus() + ") " + p_response);
    	
    	if (p_response.getRequestStatus().equals(PurchaseResponse.RequestStatus.SUCCESSFUL)) {
    		
            // The SKU is read from the receipt here, not from AmazonIAP's stored product map.
            Receipt receipt = p_response.getReceipt();
            if (receipt != null) {
                final String productID = receipt.getSku();
                AmazonIAP.OnPurchaseResponseSuccessful(productID, p_response.getRequestId().toString());
            } else {
            	Log.e("DalvaliaIAP", "AmazonPurchasingListener: onPurchaseResponse: receipt is null! Request status: " + p_response.getRequestStatus());
                // Treated as a failure, so the waiting Unity callback still gets an answer.
                AmazonIAP.OnPurchaseResponseFailed(p_response.getRequestId().toString(), "Internal Error!");
            }

        } else if (p_response.getRequestStatus().equals(PurchaseResponse.RequestStatus.ALREADY_PURCHASED)) {
        	
            // An owned product is reported to Unity as "ok", just like a new purchase.
            AmazonIAP.OnPurchaseResponseAlreadyPurchased(p_response.getRequestId().toString());
            
        } else if (p_response.getRequestStatus().equals(PurchaseResponse.RequestStatus.FAILED)) {
        	
            AmazonIAP.OnPurchaseResponseFailed(p_response.getRequestId().toString(), "Amazon App Store returned an error.");
            
        } else if (p_response.getRequestStatus().equals(PurchaseResponse.RequestStatus.INVALID_SKU)) {
        	
            AmazonIAP.OnPurchaseResponseFailed(p_response.getRequestId().toString(), "This in app product is not available anymore.");
            
        } else {
            // Any other status sends nothing to Unity, and the request's map entries stay in
            // place.
            Log.e("DalvaliaIAP", "AmazonPurchasingListener: onPurchaseResponse: unknow request status! " + p_response.getRequestStatus());
        }
    }
}
