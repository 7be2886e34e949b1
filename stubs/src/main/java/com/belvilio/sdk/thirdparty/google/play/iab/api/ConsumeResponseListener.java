// Stand-in for the Play billing library's consume listener that this package mirrors.
package com.belvilio.sdk.thirdparty.google.play.iab.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(int responseCode, String purchaseToken);
}
