// Stand-in for the Play billing library's SkuDetailsParams that this package mirrors: which products to describe.
package com.belvilio.sdk.thirdparty.google.play.iab.api;

import java.util.List;

public class SkuDetailsParams {

    List<String> skus;
    String type;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
