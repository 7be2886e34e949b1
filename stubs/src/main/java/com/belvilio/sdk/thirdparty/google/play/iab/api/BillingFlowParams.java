// Stand-in for the Play billing library's BillingFlowParams that this package mirrors: what to buy.
package com.belvilio.sdk.thirdparty.google.play.iab.api;

public class BillingFlowParams {

    String sku;
    String type;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
