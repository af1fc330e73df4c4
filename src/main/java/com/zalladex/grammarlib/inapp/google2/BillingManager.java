/*
 * Owns one BillingClient bound to an Activity and connects it on demand: every store call is
 * wrapped in executeServiceRequest, which runs the call at once when connected or after a fresh
 * connection. A successful first setup triggers the listener's setup, product-load and purchase
 * report in that order. Product details are cached by id for the purchase flow. Purchase results
 * never go straight to the listener; each successful flow is followed by a full query of in-app
 * products and subscriptions, and the listener receives that combined list. After destroy() every
 * further request is dropped silently.
 */
package com.zalladex.grammarlib.inapp.google2;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper of the Google Play Billing client. It connects to the store, reports the setup result,
 * queries product details, launches the purchase flow, acknowledges and consumes purchases, and
 * hands the purchases the store reports to the BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * Billing callbacks.
     */
    public interface BillingUpdatesListener {
        /**
         * Called only after the connection started by the constructor succeeds, right before
         * onLoadProductRequest.
         */
        void onBillingClientSetupFinished();
        /**
         * Receives the BillingResponseCode of any failed connection attempt, including
         * reconnections made for a single request.
         */
        void onBillingClientSetupFailure(int response);
        void onBillingServiceDisconnected();
        void onLoadProductRequest();
        /**
         * Called for every consume result, success or not, with the token and the response code.
         */
        void onConsumeFinished(String token, int result);
        /**
         * Receives one list holding both in-app and subscription purchases; it may be empty.
         */
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    /**
     * Not final because destroy() sets it to null, and every request path checks for that.
     */
    private BillingClient mBillingClient;
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Set only from the connection callbacks and destroy(); true between a successful setup and a
     * disconnect or destroy().
     */
    private boolean mIsServiceConnected;

    /** Product details from the last queries, by product id; the purchase flow needs them. */
    private final Map<String, ProductDetails> mProductDetails = new HashMap<>();
    /** Tokens whose consumption was already requested, so a token is not consumed twice. */
    private final Set<String> mTokensToBeConsumed = new HashSet<>();

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // The manager itself is the purchases listener, and pending purchases are enabled for
        // one-time products, which the billing library requires before build().
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        // Setup finished: products can be loaded, then the owned purchases are reported.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                mBillingUpdatesListener.onLoadProductRequest();
                // Runs on the freshly connected client, so its store request starts at once.
                queryPurchases();
            }
        });
    }

    /**
     * Answer of the purchase flow. The listener expects every purchase the store holds (it drops
     * stored products that are not reported), so a successful flow is followed by a full query.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // ITEM_ALREADY_OWNED is treated like success, so the owned item is then picked up by the
        // query.
        if (responseCode == BillingResponseCode.OK || responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryPurchases();
        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated: user cancelled the purchase flow");
        } else {
            Log.w(TAG, "onPurchasesUpdated: response code " + responseCode);
        }
    }

    /**
     * productType is used only when the details are not cached, to build the single-product query
     * for productId.
     */
    public void initiatePurchaseFlow(final String productId, final String productType) {
        ProductDetails details = mProductDetails.get(productId);
        if (details != null) {
            // With cached details the flow starts without another round trip to the store.
            launchBillingFlow(details);
            return;
        }

        // Details not loaded yet: query this one product, then launch.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
        queryProductDetailsAsync(productList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
                // The cache is read again rather than queryResult, because
                // queryProductDetailsAsync has already stored the returned details before calling
                // this listener.
                ProductDetails details = mProductDetails.get(productId);
                // Any error, or an id the store did not return, is only logged; the caller gets no
                // failure callback.
                if (billingResult.getResponseCode() == BillingResponseCode.OK && details != null) {
                    launchBillingFlow(details);
                } else {
                    Log.w(TAG, "initiatePurchaseFlow: no product details for " + productId
                            + ", response code " + billingResult.getResponseCode());
                }
            }
        });
    }

    private void launchBillingFlow(final ProductDetails details) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.ProductDetailsParams.Builder paramsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
                // A subscription is bought through one of its offers: the first one is taken.
                List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                // In-app products have no subscription offers, so for them the list is null or
                // empty and no offer token is set.
                if (offers != null && !offers.isEmpty()) {
                    paramsBuilder.setOfferToken(offers.get(0).getOfferToken());
                }
                List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
                paramsList.add(paramsBuilder.build());
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(paramsList)
                        .build();
                // Runs on mActivity; the outcome arrives later in onPurchasesUpdated, not as the
                // result of this call.
                mBillingClient.launchBillingFlow(mActivity, flowParams);
            }
        });
    }

    /**
     * Queries the store for the listed products and caches what comes back for
     * initiatePurchaseFlow.
     */
    public void queryProductDetailsAsync(final List<QueryProductDetailsParams.Product> productList,
                                         final ProductDetailsResponseListener listener) {
        // The store refuses an empty query; there is nothing to find either.
        if (productList == null || productList.isEmpty()) {
            // The listener is answered synchronously with OK and empty lists, without touching the
            // client.
            BillingResult result = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
            listener.onProductDetailsResponse(result, QueryProductDetailsResult.create(
                    Collections.<ProductDetails>emptyList(), Collections.<UnfetchedProduct>emptyList()));
            return;
        }

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
                        // Only a successful, non-null result fills the cache; earlier entries
                        // stay, and a product that is returned again replaces its old details.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK && queryResult != null
                                && queryResult.getProductDetailsList() != null) {
                            for (ProductDetails details : queryResult.getProductDetailsList()) {
                                mProductDetails.put(details.getProductId(), details);
                            }
                        }
                        // The caller's listener is always called, after the cache update, with the
                        // store's own result.
                        listener.onProductDetailsResponse(billingResult, queryResult);
                    }
                });
            }
        });
    }

    /**
     * Queries the one-time products and the subscriptions the user owns and hands both together
     * to the listener. On an error nothing is reported, so stored products are left as they are.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> inappPurchases) {
                        // A failed in-app query stops the chain here, so subscriptions are not
                        // queried either.
                        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                            Log.w(TAG, "queryPurchases INAPP: response code " + billingResult.getResponseCode());
                            return;
                        }
                        // Declared final so that the nested subscription callback can add to it;
                        // the in-app results go in first.
                        final List<Purchase> purchases = new ArrayList<>();
                        if (inappPurchases != null)
                            purchases.addAll(inappPurchases);

                        // Issued only inside the first callback, so the two queries never overlap
                        // and the list holds in-app purchases before subscriptions.
                        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> subsPurchases) {
                                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                                    Log.w(TAG, "queryPurchases SUBS: response code " + billingResult.getResponseCode());
                                    return;
                                }
                                if (subsPurchases != null)
                                    purchases.addAll(subsPurchases);
                                mBillingUpdatesListener.onPurchasesUpdated(purchases);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Acknowledges the purchase with this token; a failure is only logged and the listener is not
     * told.
     */
    public void acknowledgePurchase(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                            Log.w(TAG, "acknowledgePurchase: response code " + billingResult.getResponseCode());
                        }
                    }
                });
            }
        });
    }

    /**
     * Consumes a purchase at most once per token for the life of this manager, unless an earlier
     * attempt failed.
     */
    public void consumeAsync(final String purchaseToken) {
        // A token already requested is skipped, so calling this again for the same purchase during
        // a later purchase query does not send a second consume.
        if (mTokensToBeConsumed.contains(purchaseToken)) {
            return;
        }
        // Added before the request is sent, so a second call that arrives while the first is still
        // pending is also skipped.
        mTokensToBeConsumed.add(purchaseToken);

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                            // may be retried on the next query
                            mTokensToBeConsumed.remove(purchaseToken);
                        }
                        // On success the token stays in the set, so it is never consumed twice by
                        // this manager.
                        mBillingUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode());
                    }
                });
            }
        });
    }

    public void destroy() {
        // The connection is ended only when the client reports ready; the client is dropped either
        // way.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
        // With the client null, executeServiceRequest and startServiceConnection return at once,
        // so later calls do nothing.
        mBillingClient = null;
        mIsServiceConnected = false;
    }

    /**
     * Starts an asynchronous connection; the callback later sets mIsServiceConnected.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        if (mBillingClient == null)
            return;

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    // The pending request runs only on success; on failure it is dropped and the
                    // listener gets the response code instead.
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    mIsServiceConnected = false;
                    mBillingUpdatesListener.onBillingClientSetupFailure(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect happens here; the next request sees the flag is false and starts a
                // new connection itself.
                mIsServiceConnected = false;
                mBillingUpdatesListener.onBillingServiceDisconnected();
            }
        });
    }

    /**
     * Runs the request now when connected, otherwise after reconnecting.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient == null)
            return;

        // The flag alone is not relied on; isReady() is also checked before the request runs.
        if (mIsServiceConnected && mBillingClient.isReady()) {
            runnable.run();
        } else {
            // The request becomes the success action of this attempt, so it runs only if the new
            // setup succeeds.
            startServiceConnection(runnable);
        }
    }
}
