/*
 * Immutable record of one purchase, holding the token, the product sku and the purchase time, all
 * set in the constructor; only the token and the sku have getters.
 */
package com.zalladex.grammarlib.model;

/**
 * Store purchase queued in preferences until it is registered on the server.
 */
public class Purchase {

    private String purchaseToken;
    private String productSku;
    private long purchaseTime;

    public Purchase(String purchaseToken, String productSku, long purchaseTime) {
        this.purchaseToken = purchaseToken;
        this.productSku = productSku;
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductSku() {
        return productSku;
    }
}
