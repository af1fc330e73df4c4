/*
 * Connects a BillingManager to the InAppBilling interface. Building the object starts billing
 * setup, and the listener callbacks move initStatus through its states. Only after
 * onBillingClientSetupFinished do buyClick and loadProducts do anything. loadProducts queries
 * one-time products and then subscriptions in two chained asynchronous calls, builds Product
 * entries with a display price and stores them through ProdManager. Purchase updates are checked
 * against the SKUs stored as owned in PrefManager: purchases are acknowledged or consumed, and the
 * activity menu is refreshed when ownership changes.
 */
package com.zalladex.grammarlib.inapp;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.PurchaseManager;
import com.zalladex.grammarlib.inapp.google2.BillingManager;
import com.zalladex.grammarlib.model.Product;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingGoogle2 implements InAppBilling {
    Activity activity;
    BillingManager billingManager;
    /**
     * Setup states held in initStatus; only INIT_FINISHED_SUCCESS lets purchases and product
     * loading go ahead.
     */
    private static int INIT_NOT_STARTED = 0;
    private static int INIT_STARTED_NOT_FINISHED = 1;
    private static int INIT_FINISHED_SUCCESS = 2;
    private static int INIT_FINISHED_ERROR = 3;
    private static int INIT_FINISHED_DISCONNECTED = 4;

    /**
     * States held in productInitStatus; getProductsLoadDebugStatus turns them into text.
     */
    private static int PRODUCT_INIT_NOT_STARTED = 0;
    private static int PRODUCT_INIT_STARTED = 1;
    private static int PRODUCT_INIT_FINISHED_SUCCESS = 2;
    private static int PRODUCT_INIT_FINISHED_ERROR = 3;

    /**
     * Milliseconds during which a started but unfinished setup or product load blocks a new
     * attempt. For example, a load started at t=0 with no answer yet is ignored by a call at
     * t=3000 but restarted by a call at t=6000.
     */
    private static int RETRY_TRESHOLD_MS = 5000;
    private int initStatus = INIT_NOT_STARTED;
    private int productInitStatus = PRODUCT_INIT_NOT_STARTED;
    /**
     * Start times from System.currentTimeMillis, measured against RETRY_TRESHOLD_MS.
     */
    private long productInitStartedMS = 0;
    private long initStartedMS = 0;

    public InAppBillingGoogle2(Activity activity) {
        this.activity = activity;
        // InapFactory calls initInapp again right after construction; that second call returns
        // early because initStatus is then INIT_STARTED_NOT_FINISHED and still inside the retry
        // window.
        initInapp();
    }

    @Override
    public void buyClick(final String sku) {
        // Until setup has succeeded, a buy click is dropped without any feedback.
        if (billingManager == null)
            return;
        if (!isSetupFinished())
            return;

        Product product = ProdManager.getProductFromSku(sku);
        // The SKU is missing when it is not among the products stored by loadProducts, so the raw
        // stored "products" preference is attached to the report.
        if (product == null) {
            String sProducts = PrefManager.getInstance().getReader().getString("products", "");
            FirebaseCrashlytics.getInstance().recordException(new Exception("Product not found: " + sku + ", serialized products: " + sProducts));
            return;
        }
        // The stored type lets BillingManager start the flow for either a one-time product or a
        // subscription.
        billingManager.initiatePurchaseFlow(product.getSku(), product.getType());
    }

    @Override
    public boolean isSetupFinished(){
        return initStatus == INIT_FINISHED_SUCCESS;
    }

    @Override
    public void destroy() {
        if (billingManager != null)
            billingManager.destroy();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data){ };

    /**
     * Callbacks from BillingManager; they are the only code that moves initStatus out of
     * INIT_STARTED_NOT_FINISHED.
     */
    BillingManager.BillingUpdatesListener purchaseUpdateListener = new BillingManager.BillingUpdatesListener() {
        @Override
        public void onConsumeFinished(String token, int result) {
        }

        @Override
        public void onBillingClientSetupFinished() {
            initStatus = INIT_FINISHED_SUCCESS;
        }

        @Override
        public void onLoadProductRequest() {
            // Goes through loadProducts(false), so a load already running within the retry window
            // is not repeated.
            loadProducts();
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            List<String> allOurProductList = ProdManager.getFullProductList();
            List<String> consumableProducts = ProdManager.getConsumableProductList();
            List<String> nonPurchasableFullProductList = ProdManager.getNonPurchasableFullProductList();

            PrefManager prefs = PrefManager.getInstance();
            List<String> ownedProducts = prefs.getPaidProductSKUs();
            if (ownedProducts == null)
            {
                ownedProducts = new ArrayList<>();
            }

            List<String> iapPurchasedProductSkuList = new ArrayList<>();

            List<com.zalladex.grammarlib.model.Purchase> purchasedList = new ArrayList<>();

            boolean refreshMenu = false;
            for(Purchase purchase: purchases) {
                // Only the first product id of each purchase is examined.
                String sku = purchase.getProducts().get(0);
                if (allOurProductList.contains(sku)) {
                    // Every reported SKU is added whatever its state, so the cleanup loop below
                    // drops only owned SKUs that the store did not mention at all.
                    iapPurchasedProductSkuList.add(sku);

                    int state = purchase.getPurchaseState();
                    // Four cases: owned and not PURCHASED is revoked; owned and PURCHASED, or not
                    // owned and still pending, is left alone; not owned and PURCHASED falls
                    // through and becomes newly owned. For example, a PENDING purchase of an
                    // unowned SKU is skipped now and stored on a later update once it turns
                    // PURCHASED.
                    if (ownedProducts.contains(sku) && state != Purchase.PurchaseState.PURCHASED) {
                        // stored as owned, but no longer in purchased state
                        ProdManager.removeOwnedProduct(sku);
                        refreshMenu = true;
                        continue;
                    } else if (ownedProducts.contains(sku) || state != Purchase.PurchaseState.PURCHASED) {
                        // already stored, or not purchased yet
                        continue;
                    }

                    refreshMenu = true;
                    ProdManager.storeOwnedProduct(sku);

                    // Acknowledgement happens only here, on the update where the SKU is first
                    // stored as owned.
                    if (!purchase.isAcknowledged()) {
                        billingManager.acknowledgePurchase(purchase.getPurchaseToken());
                    }

                    // Only newly owned purchases are collected for PurchaseManager.
                    purchasedList.add(new com.zalladex.grammarlib.model.Purchase(
                            purchase.getPurchaseToken(), sku, purchase.getPurchaseTime()));

                } else if (consumableProducts.contains(sku)) {
                    // consumables are consumed right away and not stored as owned
                    billingManager.consumeAsync(purchase.getPurchaseToken());
                }
            }

            // Called even when the list is empty.
            PurchaseManager.getInstance().handlePurchasesFromIAP(purchasedList);

            // drop stored products that the store did not report as purchased
            for (int i = 0; i < ownedProducts.size(); i++) {
                String sku = ownedProducts.get(i);
                if (!iapPurchasedProductSkuList.contains(sku)) {
                    // SKUs on the non-purchasable list are never dropped by this loop.
                    if (!nonPurchasableFullProductList.contains(sku)) {
                        ProdManager.removeOwnedProduct(sku);
                        refreshMenu = true;
                    }
                }
            }

            // The cast requires the activity passed to the constructor to be a BaseActivity.
            if (refreshMenu) {
                ((BaseActivity)activity).refreshMenuItems();
            }
        }

        @Override
        public void onBillingClientSetupFailure(int response) {
            // No retry is scheduled; because initStatus is no longer INIT_STARTED_NOT_FINISHED,
            // the next initInapp call starts a fresh attempt without waiting for the retry window.
            initStatus = INIT_FINISHED_ERROR;
            String country = AppLib.getContext().getResources().getConfiguration().locale.getCountry();
            String msg =  "INAPP not initilized properly, response code: " + String.valueOf(response)
                    + ", country:" +  (country != null ? country : "");
            FirebaseCrashlytics.getInstance().log(msg);
        }

        @Override
        public void onBillingServiceDisconnected() {
            // As with a setup failure, the next initInapp call rebuilds BillingManager at once.
            initStatus = INIT_FINISHED_DISCONNECTED;
        }
    };

    @Override
    public void initInapp() {
        if (isSetupFinished()) {
            return;
        }

        // Example: a call 2000 ms after an unfinished start returns, while one 7000 ms after it
        // starts over.
        if (initStatus == INIT_STARTED_NOT_FINISHED) {
            if (System.currentTimeMillis() - initStartedMS < RETRY_TRESHOLD_MS) {
                return;
            }
        }
        initStatus = INIT_STARTED_NOT_FINISHED;
        initStartedMS = System.currentTimeMillis();
        // A new BillingManager is built on every real attempt, and its callbacks update
        // initStatus.
        billingManager = new BillingManager(activity, purchaseUpdateListener);
    }

    @Override
    public boolean isProductsLoaded() {
        return productInitStatus == PRODUCT_INIT_FINISHED_SUCCESS;
    }

    @Override
    public String getProductsLoadDebugStatus() {
        if (productInitStatus == PRODUCT_INIT_NOT_STARTED) {
            return "not-started";
        } else if (productInitStatus == PRODUCT_INIT_STARTED) {
            // Elapsed time since the load started, e.g. "started-1200ms-ago".
            return "started-" + (long)(System.currentTimeMillis() - productInitStartedMS) + "ms-ago";
        } else if (productInitStatus == PRODUCT_INIT_FINISHED_SUCCESS) {
            return "success";
        } else if (productInitStatus == PRODUCT_INIT_FINISHED_ERROR) {
            return  "error";
        } else {
            return "unknown-" + productInitStatus;
        }
    }

    /**
     * Turns ProdManager's one-time product ids into query entries typed INAPP; getSUBProductList
     * below does the same for subscriptions with SUBS.
     */
    private List<QueryProductDetailsParams.Product> getINAPPProductList() {
        List<String> productStrings = ProdManager.getINAPPProductList();
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productString : productStrings) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productString)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            productList.add(product);
        }
        return productList;
    }

    private List<QueryProductDetailsParams.Product> getSUBProductList() {
        List<String> productStrings = ProdManager.getSUBSProductList();
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productString : productStrings) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productString)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();
            productList.add(product);
        }
        return productList;
    }

    @Override
    public void loadProducts() {
        loadProducts(false);
    }

    @Override
    public void loadProducts(boolean forceLoad) {
        // Returning here leaves productInitStatus unchanged, so the load must be asked for again
        // once setup succeeds, for example through onLoadProductRequest.
        if (billingManager == null)
            return;

        if (!isSetupFinished())
            return;

        //if products already loaded then ignore
        if (isProductsLoaded())
            return;
        // forceLoad only skips the retry window; a load that already succeeded still returns early
        // above.
        if (!forceLoad) {
            if (productInitStatus == PRODUCT_INIT_STARTED) {
                if (System.currentTimeMillis() - productInitStartedMS < RETRY_TRESHOLD_MS) {
                    return;
                }
            }
        }

        // Status and start time are set before the asynchronous calls, so repeat calls during the
        // query hit the retry window.
        productInitStatus = PRODUCT_INIT_STARTED;
        productInitStartedMS = System.currentTimeMillis();

        // Collects products from both queries; they are stored only once the subscription query
        // has answered.
        final List<Product> allProducts = new ArrayList<>();

        // The subscription query is started only from this callback and only when the one-time
        // query returned OK.
        billingManager.queryProductDetailsAsync(getINAPPProductList(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
                List<ProductDetails> IAPProductDetails = new ArrayList<>();

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> result = queryResult.getProductDetailsList();
                    // An empty one-time result marks the load as an error but still goes on to
                    // query subscriptions, so any subscriptions found are stored.
                    if (result != null && result.size() > 0) {
                        IAPProductDetails.addAll(result);
                    } else {
                        productInitStatus = PRODUCT_INIT_FINISHED_ERROR;
                        String country = AppLib.getContext().getResources().getConfiguration().locale.getCountry();
                        String msg = "LOAD PRODUCT, INAPP not initilized properly or missing product, INAPP products size:" + (result != null ? result.size() : "null")
                                + ", country:" + (country != null ? country: "");
                        FirebaseCrashlytics.getInstance().log(msg);
                    }

                    billingManager.queryProductDetailsAsync(getSUBProductList(), new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                List<ProductDetails> result = queryResult.getProductDetailsList();
                                if (result != null && result.size() > 0) {
                                    IAPProductDetails.addAll(result);
                                } else {
                                    productInitStatus = PRODUCT_INIT_FINISHED_ERROR;
                                    String country = AppLib.getContext().getResources().getConfiguration().locale.getCountry();
                                    String msg = "LOAD PRODUCT, SUBS not initilized properly or missing product, INAPP products size:" + (result != null ? result.size() : "null")
                                            + ", country:" + (country != null ? country: "");
                                    FirebaseCrashlytics.getInstance().log(msg);
                                }

                                if (IAPProductDetails != null && IAPProductDetails.size() > 0) {
                                    for (ProductDetails iapProductDetails : IAPProductDetails) {
                                        String productSku = iapProductDetails.getProductId();
                                        String productPrice = null;
                                        String productType = iapProductDetails.getProductType();
                                        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = iapProductDetails.getSubscriptionOfferDetails();
                                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = iapProductDetails.getOneTimePurchaseOfferDetails();
                                        // A subscription takes the first formatted price of the
                                        // first offer that has pricing phases; a one-time product
                                        // takes its single offer price; anything else keeps a null
                                        // price.
                                        if (subscriptionOfferDetails != null) {
                                            // price of the first pricing phase of the first offer that has one
                                            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails1 : subscriptionOfferDetails) {
                                                List<ProductDetails.PricingPhase> pricingPhases = subscriptionOfferDetails1.getPricingPhases().getPricingPhaseList();
                                                if (!pricingPhases.isEmpty()) {
                                                    productPrice = pricingPhases.get(0).getFormattedPrice();
                                                    break;
                                                }
                                            }
                                        } else if (oneTimePurchaseOfferDetails != null) {
                                            productPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                                        }
                                        Product product = new Product(productSku, productPrice, productType);
                                        allProducts.add(product);
                                    }
                                }

                                // Products are stored whenever any were found, but success is set
                                // only if neither query marked an error. For example, with no
                                // one-time products and two subscriptions, the two are stored,
                                // isProductsLoaded stays false, and the next loadProducts queries
                                // again.
                                if (allProducts != null && allProducts.size() > 0) {
                                    ProdManager.storeProducts(allProducts);
                                    if (productInitStatus != PRODUCT_INIT_FINISHED_ERROR) {
                                        productInitStatus = PRODUCT_INIT_FINISHED_SUCCESS;
                                    }
                                }
                            } else {
                                // A failed subscription query discards the one-time results
                                // already collected; nothing is stored.
                                productInitStatus = PRODUCT_INIT_FINISHED_ERROR;
                                String country = AppLib.getContext().getResources().getConfiguration().locale.getCountry();
                                String msg = "LOAD PRODUCT, SUBS not initilized properly, response code: " + String.valueOf(billingResult.getResponseCode())
                                        + ", country:" + (country != null ? country: "");
                                FirebaseCrashlytics.getInstance().log(msg);
                            }
                        }
                    });
                } else {
                    productInitStatus = PRODUCT_INIT_FINISHED_ERROR;
                    String country = AppLib.getContext().getResources().getConfiguration().locale.getCountry();
                    String msg = "LOAD PRODUCT, INAPP not initilized properly, response code: " + String.valueOf(billingResult.getResponseCode())
                            + ", country:" + (country != null ? country: "");
                    FirebaseCrashlytics.getInstance().log(msg);
                }
            }
        });
    }
}
