/*
 * Stand-in for the Google Play in-app billing helper's product details, which no registry serves.
 * The stand-in billing lists no products.
 */
package com.galtenor.kxqp.util.billing;

/** A product's price, as text in the store's currency and in micro-units. */
public class SkuDetails {
    private final String price;
    private final long priceAmountMicros;

    public SkuDetails(String price, long priceAmountMicros) {
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
