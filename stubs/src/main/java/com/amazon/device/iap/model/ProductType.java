// Stand-in for Amazon In-App Purchasing's ProductType: the kind of item a receipt is for.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE
}
