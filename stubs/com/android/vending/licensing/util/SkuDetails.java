// Stand-in for the in-app billing helper's SkuDetails: a product offered in the store.
package com.android.vending.licensing.util;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final String title;

    public SkuDetails(String sku, String price, String title) {
        this.sku = sku;
        this.price = price;
        this.title = title;
    }

    public String getSku() {
        return this.sku;
    }

    public String getPrice() {
        return this.price;
    }

    public String getTitle() {
        return this.title;
    }
}
