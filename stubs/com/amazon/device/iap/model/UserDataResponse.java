// Stand-in for Amazon's Appstore IAP (com.amazon.device.iap.model): the user's data.
package com.amazon.device.iap.model;

public class UserDataResponse {
}
