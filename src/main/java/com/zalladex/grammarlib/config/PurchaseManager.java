package com.zalladex.grammarlib.config;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.model.Purchase;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.PurchaseRestClient;
import com.zalladex.grammarlib.net.msg.AbstractResponse;
import com.zalladex.grammarlib.net.msg.ErrorResponse;
import com.zalladex.grammarlib.net.msg.LicenceResponse;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * This class is responsible for storing the in-app purchases.
 * Purchases are stored locally, and at the server.
 * If the user has no account yet, it is created before the purchases are stored.
 */
public class PurchaseManager {

    private static String TAG = "PurchaseManager";
    private static PurchaseManager instance;
    private static PrefManager prefMan = PrefManager.getInstance();

    private PurchaseManager() {
    }

    public synchronized static PurchaseManager getInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    /**
     * Registers the user and store purchases when purchases flow is started
     *
     * @param purchases - purchases to register the user
     */
    public void handlePurchasesFromIAP(final List<Purchase> purchases) {
        // Null or empty input does nothing, and no account is created.
        if (purchases == null || purchases.size() < 1) {
            return;
        }
        // Without a user GUID the account is created first, and the purchases are stored only if
        // that succeeds; on failure nothing is queued in preferences.
        if (AppLib.getUser_2().getUserGuid() == null) {
            // register user
            registerUserAndStorePurchases(purchases, true);
        } else {
            storePurchases(purchases, true);
        }
    }

    /**
     * Store purchases, which were queued in preferences by #storePurchases
     */
    public void storeQueuedPurchases() {
        // The queue holds purchases added by storePurchases and removed once the server replies.
        HashMap<String, Purchase> queuedPurchases = prefMan.getPurchases();
        if (queuedPurchases == null) {
            return;
        }
        ArrayList<Purchase> purchases = new ArrayList<>(queuedPurchases.values());
        // Queued purchases are already in preferences, so they are not added again.
        storePurchases(purchases, false);
    }

    /**
     * Creates the user and call #storePurchases() when done
     *
     * @param purchases          - purchases to register the user
     * @param addToLocalStore boolean value whether to store the purchase to preferences or not
     */
    private void registerUserAndStorePurchases(final List<Purchase> purchases, final boolean addToLocalStore) {
        // set account parameters
        String nick = AppLib.getUser_2().getNick();

        // build request
        UserAccountRequest req = new UserAccountRequest(nick, null, null, null, null);
        AccountManager accountMan = new AccountManager(AppLib.getContext());
        accountMan.setOnResponseRetrievedListener(new AccountManager.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String response) {
                if (success) {
                    storePurchases(purchases, addToLocalStore);
                } else {
                    LogManager.getInstance().logException(new Exception("Error creating account"));
                }
            }
        });
        accountMan.createAccount(req,null);
    }

    /**
     * Store purchase on the server
     *
     * @param purchase - purchase to store
     */
    private void storePurchaseOnServer(final Purchase purchase) {
        AppLib.writeLog(TAG, "storing purchase");
        PurchaseRestClient client = new PurchaseRestClient(AppLib.getContext());
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String response, Response httpResponse) {
                if (success) {
                    AppLib.writeLog(TAG, "storing purchase - OK");
                    // store license string
                    String decrypted = AbstractResponse.decrypt(response);
                    // A successful reply body is encrypted, so it is decrypted before parsing; on
                    // failure the method returns before the purchase is removed from the queue,
                    // and the purchase stays queued.
                    if (decrypted == null) {
                        LogManager.getInstance().logException(new Exception("License response decryption error."));
                        return;
                    }
                    LicenceResponse res = new Gson().fromJson(decrypted, LicenceResponse.class);
                    if (res == null) {
                        LogManager.getInstance().logException(new Exception("License response object conversion error."));
                        return;
                    }
                    // The licence token is stored or removed depending on the validity the server
                    // reports.
                    if (res.isLicenceValid()) {
                        LicenceManager.getInstance().storeLicenceToken(res.getToken());
                    } else {
                        LicenceManager.getInstance().removeLicenceByToken(res.getToken());
                    }
                } else {
                    AppLib.writeLog(TAG, "storing purchase - ERROR");
                    // remove product if the error code means that
                    ErrorResponse err = new Gson().fromJson(response, ErrorResponse.class);
                    // Error code 3 also drops the product from the owned products; any other error
                    // only removes the purchase from the queue.
                    if (err.getErrorCode() == 3) {
                        ProdManager.removeOwnedProduct(purchase.getProductSku());
                    }
                }

                // remove purchase from queue
                prefMan.removePurchase(purchase);
            }
        });
        client.storePurchase(purchase);
    }

    /**
     * Store the purchases in local preferences (if needed) and calls #storePurchaseOnServer(Purchase) for each of them
     *
     * @param purchases          - purchases to store
     * @param addToLocalStore - boolean value whether to store the purchase to preferences or not
     */
    private void storePurchases(final List<Purchase> purchases, final boolean addToLocalStore) {
        for (Purchase p : purchases) {
            if (addToLocalStore) {
                // The purchase is queued before the request is sent, so it can be retried through
                // storeQueuedPurchases if the app stops before the reply arrives.
                prefMan.addPurchase(p);
            }
            storePurchaseOnServer(p);
        }
    }
}
