// Stand-in for the Play billing library's product details listener that this package mirrors.
package com.belvilio.sdk.thirdparty.google.play.iab.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
