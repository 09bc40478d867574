// Stand-in for the in-app billing helper's Inventory: the products the store offers and the
// purchases the user owns. There is no store here: it offers nothing and nothing is owned.
package com.android.vending.licensing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }

    public boolean hasPurchase(String sku) {
        return false;
    }

    public boolean hasDetails(String sku) {
        return false;
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>();
    }
}
