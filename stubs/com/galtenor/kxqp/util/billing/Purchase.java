/*
 * Stand-in for the Google Play in-app billing helper's purchase record, which no registry serves.
 * The stand-in billing never makes one: no purchase exists in this build.
 */
package com.galtenor.kxqp.util.billing;

/** A purchase of one product (SKU). */
public class Purchase {
    private final String sku;
    private final boolean autoRenewing;
    private final String signature;

    public Purchase(String sku, boolean autoRenewing, String signature) {
        this.sku = sku;
        this.autoRenewing = autoRenewing;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    /** The purchase's signature as the store gave it; null when it has none. */
    public String verifySignature() {
        return signature;
    }
}
