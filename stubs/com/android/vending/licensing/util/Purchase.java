// Stand-in for the in-app billing helper's Purchase: an owned product and its order. Nothing is
// owned here (see IabHelper), so the store hands out none.
package com.android.vending.licensing.util;

public class Purchase {

    public String getOrderId() {
        return null;
    }

    public String getSku() {
        return null;
    }
}
