/*
 * Posts a store purchase as the request body to the server's purchase path through the base
 * class's post. The reply reaches the base client's listener.
 */
package com.zalladex.grammarlib.net;

import android.content.Context;

import com.zalladex.grammarlib.model.Purchase;

/**
 * REST client that registers a store purchase on the server. Reply: Base64 of the encrypted
 * LicenceResponse JSON (AbstractResponse.decrypt), or an error JSON.
 */
public class PurchaseRestClient extends AbstractRestClientOKHttp {

    public PurchaseRestClient(Context context) {
        super(context);
    }

    public void storePurchase(Purchase purchase) {
        post(url("purchase"), purchase);
    }
}
