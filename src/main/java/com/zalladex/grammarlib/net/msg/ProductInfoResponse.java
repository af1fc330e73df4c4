package com.zalladex.grammarlib.net.msg;

/**
 * Current state of an activation key on the server; same fields as the activation reply.
 */
public class ProductInfoResponse extends ProductActivateResponse {
}
