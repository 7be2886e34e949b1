// Stand-in for Amazon In-App Purchasing's FulfillmentResult: how the app settled a receipt.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
