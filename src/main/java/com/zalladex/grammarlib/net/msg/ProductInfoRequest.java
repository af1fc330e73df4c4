/*
 * Wraps the key whose state is asked for as the body's single field.
 */
package com.zalladex.grammarlib.net.msg;

public class ProductInfoRequest {

    private String key;

    public ProductInfoRequest(String key) {
        this.key = key;
    }
}
