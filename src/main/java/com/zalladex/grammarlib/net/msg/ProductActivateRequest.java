/*
 * Wraps the activation key as the single field of the request body.
 */
package com.zalladex.grammarlib.net.msg;

public class ProductActivateRequest {

    private String key;

    public ProductActivateRequest(String key) {
        this.key = key;
    }
}
