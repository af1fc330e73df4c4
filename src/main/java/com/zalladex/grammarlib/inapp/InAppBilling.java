/*
 * Common contract for a store billing backend: setup, product loading, starting a purchase,
 * forwarding activity results, and teardown.
 */
package com.zalladex.grammarlib.inapp;

import android.content.Intent;

public interface InAppBilling {

    void initInapp();
    boolean isProductsLoaded();
    public String getProductsLoadDebugStatus();
    void buyClick(String productId);
    boolean isSetupFinished();
    void handleActivityResult(int requestCode, int resultCode, Intent data);
    public void destroy();
    public void loadProducts();
    public void loadProducts(boolean force);
}
