/*
 * Posts an activation key to the server's product paths, either to activate the key or to read its
 * current state. Both calls go through the base class's post, and the reply reaches the base
 * client's listener.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.zalladex.grammarlib.net.msg.ProductActivateRequest;
import com.zalladex.grammarlib.net.msg.ProductInfoRequest;

/**
 * REST client of activation keys. Reply: ProductActivateResponse / ProductInfoResponse JSON, or an
 * error JSON.
 */
public class ProductActivateRestClient extends AbstractRestClientOKHttp {

    public ProductActivateRestClient(Context context) {
        super(context);
    }

    public void activateProduct(ProductActivateRequest request) {
        post(url("product/activate"), request);
    }

    public void productInfo(ProductInfoRequest request) {
        post(url("product/info"), request);
    }
}
