/*
 * Picks the billing implementation from AppLib.APP_STORE: the Amazon one for AMAZON and the Google
 * one for every other store, calling initInapp before returning it.
 */
package com.zalladex.grammarlib.inapp;

import android.app.Activity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumAppStores;

public class InapFactory {
    private static InapFactory instance = null;
    /**
     * Lazily created singleton with no synchronization.
     */
    public static InapFactory getInstance() {
        if (instance == null)
            instance = new InapFactory();

        return instance;
    }

    private InapFactory() {
    }

    public InAppBilling getInapObject(Activity activity) {
        if (AppLib.APP_STORE == EnumAppStores.AMAZON) {
            InAppBilling inap = new InAppBillingAmazon(activity);
            inap.initInapp();
            return inap;
        } else {
            InAppBilling inap = new InAppBillingGoogle2(activity);
            inap.initInapp();
            return inap;
        }
    }
}
