/*
 * Immutable, serializable description of a store product: its sku, the already formatted price
 * text and its type, all set by the constructor.
 */
package com.zalladex.grammarlib.model;

import java.io.Serializable;

/**
 * In-app product as the store reports it: SKU, formatted price and product type (inapp/subs).
 */
public class Product implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sku;
    /**
     * Display text as given by the store rather than a number, so it is meant to be shown, not
     * used in arithmetic.
     */
    private String price;
    private String type;

    public Product(String sku, String price, String type) {
        this.sku = sku;
        this.price = price;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }
}
