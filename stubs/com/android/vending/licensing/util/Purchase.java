// Stand-in for the in-app billing helper's Purchase: an owned product and its order.
package com.android.vending.licensing.util;

public class Purchase {

    private final String sku;
    private final String orderId;

    public Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getSku() {
        return this.sku;
    }
}
