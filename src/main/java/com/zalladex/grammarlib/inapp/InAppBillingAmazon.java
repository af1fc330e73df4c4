/*
 * Implements InAppBilling on Amazon's in-app purchasing SDK. initInapp registers a
 * PurchasingListener with PurchasingService and must run before purchases start. buyClick starts
 * asynchronous purchases, and receipts passed to handleReceipt record non-consumable ownership in
 * ProdManager and report each receipt as fulfilled or unavailable. The Amazon user is held in
 * userIapData, which decides isSetupFinished; product loading and activity results do nothing
 * here.
 */
package com.zalladex.grammarlib.inapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.inapp.amazon.PurchasingListener;
import com.zalladex.grammarlib.inapp.amazon.UserIapData;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class InAppBillingAmazon implements InAppBilling {

    String TAG = "InAppBillingAmazon";

    private Activity activity;
    private UserIapData userIapData;

    public InAppBillingAmazon(Activity activity) {
        this.activity = activity;
    }

    public void initInapp () {

        PurchasingListener purchasingListener = new PurchasingListener(this);
        PurchasingService.registerListener(activity, purchasingListener);
    }

    /**
     * Always false, since both loadProducts methods do nothing.
     */
    public boolean isProductsLoaded() { return false; }

    public void loadProducts() { }
    public void loadProducts(boolean ignoreProductGTIN) {}

    public String getProductsLoadDebugStatus() { return "n/a-amazon"; }

    public void destroy() { }

    /**
     * Ids that ProdManager does not define are ignored; otherwise the result arrives later through
     * the registered listener, not as a return value.
     */
    public void buyClick(String gtin) {
        if (ProdManager.isDefinedProduct(gtin) == false)
            return;

        PurchasingService.purchase(gtin);

        Log.d(TAG, "buyClick: purchasing " + gtin);

    }

    public boolean isSetupFinished() {
        // True only after setAmazonUserId has stored a non-null user id.
        return userIapData != null && userIapData.getAmazonUserId() != null;
    }

    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
    }

    /**
     * A null id clears the stored user, and a new or different id replaces it; the same id keeps
     * the existing UserIapData even if the marketplace differs.
     */
    public void setAmazonUserId(final String amazonUserId,
                                       final String marketplace) {

        if (amazonUserId == null) {
            if (userIapData != null) {
                userIapData = null;
            }
        } else if (userIapData == null
                || !amazonUserId.equals(userIapData.getAmazonUserId())) {
            userIapData = new UserIapData(amazonUserId,
                    marketplace);
        }
    }

    /**
     * A canceled receipt removes ownership and returns without notifying fulfillment. For a
     * defined product, non-consumables are stored as owned and the receipt is marked FULFILLED; an
     * unknown SKU is marked UNAVAILABLE. Any Throwable ends in a retry toast.
     */
    public void handlePurchase(final Receipt receipt,
                                      final UserData userData) {
        try {
            String gtin = receipt.getSku();

            if (receipt.isCanceled()) {
                ProdManager.removeOwnedProduct(gtin);
                return;
            }

            if (ProdManager.isDefinedProduct(gtin)) {
                if (!ProdManager.isConsumableProduct(gtin)) {
                    ProdManager.storeOwnedProduct(gtin);
                }

                PurchasingService.notifyFulfillment(receipt.getReceiptId(),
                        FulfillmentResult.FULFILLED);
            } else {
                PurchasingService.notifyFulfillment(receipt.getReceiptId(),
                        FulfillmentResult.UNAVAILABLE);
            }
        } catch (Throwable th) {
            showMessage("Purchase cannot be completed, please retry");
        }
    }

    public void handleReceipt(final String requestId, final Receipt receipt,
                              final UserData userData) {
        // All three product types go to handlePurchase; a type outside these cases is ignored.
        switch (receipt.getProductType()) {
            case CONSUMABLE:
                handlePurchase(receipt, userData);
                break;
            case ENTITLED:
                handlePurchase(receipt, userData);
                break;
            case SUBSCRIPTION:
                handlePurchase(receipt, userData);
                break;
        }
    }

    public void purchaseFailed(final String requestId) {
        showMessage("Purchase failed!");
    }

    public UserIapData getUserIapData() {
        return userIapData;
    }

    /**
     * Shows a short toast on the constructor's activity through ToastHandler.
     */
    public void showMessage(final String s) {
        ToastHandler.showToast(activity, s, Toast.LENGTH_SHORT);
    }



}
