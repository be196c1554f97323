/*
 * Stand-in for OneStore's PaymentParams (the store's SDK is served by no registry): the app id
 * and product code of one payment request.
 */
package com.skplanet.dodo.helper;

public class PaymentParams {
    public final String appId;
    public final String productId;

    private PaymentParams(Builder builder) {
        appId = builder.appId;
        productId = builder.productId;
    }

    public static class Builder {
        private final String appId;
        private final String productId;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
