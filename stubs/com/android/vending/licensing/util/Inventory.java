// Stand-in for the in-app billing helper's Inventory: the products the store offers and the
// purchases the user owns.
package com.android.vending.licensing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> details = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return this.details.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return this.purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return this.purchases.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return this.details.containsKey(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(this.purchases.values());
    }

    public void addSkuDetails(SkuDetails skuDetails) {
        this.details.put(skuDetails.getSku(), skuDetails);
    }

    public void addPurchase(Purchase purchase) {
        this.purchases.put(purchase.getSku(), purchase);
    }

    void erasePurchase(String sku) {
        this.purchases.remove(sku);
    }
}
