/*
 * Stand-in for the Google Play in-app billing helper's inventory, which no registry serves.
 * The stand-in billing never hands one out with entries.
 */
package com.galtenor.kxqp.util.billing;

import java.util.HashMap;
import java.util.Map;

/** The user's purchases and the products' details, by SKU; null for a SKU it doesn't hold. */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, SkuDetails> details = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
