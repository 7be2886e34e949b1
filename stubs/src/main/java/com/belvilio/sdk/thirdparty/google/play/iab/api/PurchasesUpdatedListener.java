// Stand-in for the Play billing library's purchases listener that this package mirrors.
package com.belvilio.sdk.thirdparty.google.play.iab.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<BillingPurchase> purchases);
}
