// Stand-in for Amazon's Appstore IAP (com.amazon.device.iap.model): the products' data.
package com.amazon.device.iap.model;

public class ProductDataResponse {
}
