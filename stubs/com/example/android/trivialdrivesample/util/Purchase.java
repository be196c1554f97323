/*
 * Stand-in for the Google Play billing sample's Purchase: one bought item.
 */
package com.example.android.trivialdrivesample.util;

public class Purchase {
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mOrderId;

    /**
     * Takes its fields directly, unlike the sample's Purchase, which parses them from purchase
     * JSON.
     */
    public Purchase(String sku, String developerPayload, String orderId) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
        mOrderId = orderId;
    }

    public String getSku() { return mSku; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getOrderId() { return mOrderId; }

    public String toString() {
        return "Purchase(" + mSku + ", " + mOrderId + ")";
    }
}
