// Stand-in for the in-app billing helper's SkuDetails: a product offered in the store. The store
// here offers nothing (see IabHelper), so it hands out none.
package com.android.vending.licensing.util;

public class SkuDetails {

    public String getSku() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getTitle() {
        return null;
    }
}
