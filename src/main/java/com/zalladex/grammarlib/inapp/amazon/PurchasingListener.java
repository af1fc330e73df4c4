/*
 * Receives the Amazon IAP callbacks and turns each into calls on the InAppBillingAmazon it was
 * built with. Every successful response first refreshes the stored user id and marketplace. Its
 * receipts are then handed on one by one with the request id. An owned item leads to a full
 * purchase-updates request, so its receipt arrives through onPurchaseUpdatesResponse. Only a
 * failed purchase request reports a failure to the manager.
 */
package com.zalladex.grammarlib.inapp.amazon;

import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.zalladex.grammarlib.inapp.InAppBillingAmazon;

/**
 * Amazon IAP listener: forwards the user data and the receipts of purchases and purchase updates
 * to InAppBillingAmazon.
 */
public class PurchasingListener implements com.amazon.device.iap.PurchasingListener {

    private static final String TAG = "AmazonPurchasingListener";

    /**
     * Receives every result; the listener keeps no state of its own.
     */
    private final InAppBillingAmazon iapManager;

    public PurchasingListener(InAppBillingAmazon iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Log.d(TAG, "onUserDataResponse: requestId (" + response.getRequestId() + ") status ("
                + response.getRequestStatus() + ")");

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                iapManager.setAmazonUserId(response.getUserData().getUserId(),
                        response.getUserData().getMarketplace());
                break;
            case FAILED:
            case NOT_SUPPORTED:
                // A failed or unsupported user-data request clears the user id and marketplace by
                // passing nulls.
                iapManager.setAmazonUserId(null, null);
                break;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // The app does not load Amazon product data (InAppBillingAmazon.loadProducts is a no-op).
        Log.d(TAG, "onProductDataResponse: requestId (" + response.getRequestId() + ") status ("
                + response.getRequestStatus() + ")");
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ") status ("
                + response.getRequestStatus() + ")");

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                iapManager.setAmazonUserId(response.getUserData().getUserId(),
                        response.getUserData().getMarketplace());
                // Each receipt of this batch is passed with the request id as a string and the
                // user data of the response.
                for (Receipt receipt : response.getReceipts()) {
                    iapManager.handleReceipt(response.getRequestId().toString(), receipt,
                            response.getUserData());
                }
                if (response.hasMore()) {
                    // More receipts are waiting: false asks only for the next batch instead of
                    // restarting from the full history, and that answer comes back to this method.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            case FAILED:
            case NOT_SUPPORTED:
                // A failed updates request is only logged; no receipts are handled and the manager
                // is not told.
                Log.d(TAG, "onPurchaseUpdatesResponse: failed, status " + response.getRequestStatus());
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        // Read once, so the same id string goes either to the receipt handler or to
        // purchaseFailed.
        final String requestId = response.getRequestId().toString();
        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") status ("
                + response.getRequestStatus() + ")");

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                iapManager.setAmazonUserId(response.getUserData().getUserId(),
                        response.getUserData().getMarketplace());
                iapManager.handleReceipt(requestId, response.getReceipt(), response.getUserData());
                break;
            case ALREADY_PURCHASED:
                // The store keeps the receipt: ask for all purchase updates so it is handled there.
                Log.d(TAG, "onPurchaseResponse: already purchased");
                PurchasingService.getPurchaseUpdates(true);
                break;
            case INVALID_SKU:
            case FAILED:
            case NOT_SUPPORTED:
                // An unknown product, a failure and an unsupported store all end the same way,
                // keyed by the request id.
                iapManager.purchaseFailed(requestId);
                break;
        }
    }
}
