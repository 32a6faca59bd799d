/*
 * Holds the results of one query in two HashMaps keyed by SKU. Only the package-private add
 * methods fill them, so code outside this package can only read them.
 */
package com.fenvozo.stovesdkcore.iab.google;

import java.util.HashMap;
import java.util.Map;

/**
 * The SKU details and owned purchases a query found, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    /**
     * Returns null for an SKU the query did not find.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /**
     * A second entry with the same SKU replaces the first, and addPurchase does the same.
     */
    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
