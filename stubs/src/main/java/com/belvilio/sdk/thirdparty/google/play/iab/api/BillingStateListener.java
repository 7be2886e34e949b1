// Stand-in for the Play billing library's connection listener that this package mirrors.
package com.belvilio.sdk.thirdparty.google.play.iab.api;

public interface BillingStateListener {

    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
