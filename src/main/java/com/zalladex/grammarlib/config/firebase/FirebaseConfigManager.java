/*
 * Holds app settings read from Firebase Remote Config: promo data, product SKU lists, two ad
 * frequency numbers, interstitial ad delays and ad network settings, each read as a string and
 * parsed with Gson or Integer.parseInt. The private constructor installs XML defaults, loads the
 * currently active values at once, then starts a fetch whose completion reloads everything.
 * Getters may therefore return older or default values at first and newer ones after the fetch.
 * Parsed values live in static fields shared by all callers, except the interstitial delays, which
 * sit on the instance.
 */
package com.zalladex.grammarlib.config.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PromoManager;
import com.zalladex.grammarlib.config.adnet.AdNetworkConf;
import com.zalladex.grammarlib.config.enums.EnumAppStores;

public class FirebaseConfigManager {

    public static final String PARAM_AD_DELAY_APP_START_MS = "delay_app_start_sec";
    public static final String PARAM_AD_DELAY_NEXT_MS = "delay_next_sec";

    private static final String KEY_PROMO = "promo";
    private static final String KEY_PRODUCT_SKUS = "product_skus";
    private static final String KEY_PRODUCT_SKUS_MULTI = "product_skus_multi";
    private static final String KEY_AD_FREQUENCY1 = "ad_frequency1";
    private static final String KEY_AD_FREQUENCY2 = "ad_frequency2";
    private static final String KEY_AD_INTERSTITIAL_CONF = "ad_interstitial_conf";
    private static final String KEY_AD_NETWORK = "ad_network";

    /**
     * Created lazily by getInstance and stays null for the HUW app store.
     */
    private static FirebaseConfigManager instance = null;
    private static PromoManager promoManager = PromoManager.getInstance();
    private static String[] skus;
    private static String[] skusMulti;
    private static int adFrequency1;
    private static int adFrequency2;
    private static AdNetworkConf adNetworkConfig;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private AdInterstitialConf adInterstitialConf;

    /**
     * Returns null when AppLib.APP_STORE is HUW, so callers on that store must handle a missing
     * manager.
     */
    public static FirebaseConfigManager getInstance() {
        if (instance == null  && AppLib.APP_STORE != EnumAppStores.HUW)
            instance = new FirebaseConfigManager();
        return instance;
    }

    private FirebaseConfigManager() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults come from the bundled XML resource, which gives each key a value before any
        // fetch has succeeded.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Loads before fetching so that the fields are filled from active or default values
        // without waiting for the network.
        loadConfigFromFirebasePersistence();
        fetchConfigValues();
    }

    private void fetchConfigValues() {
        // cache expiration of one day, in seconds
        mFirebaseRemoteConfig.fetch(86400L)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Fetched values become visible only after activate(). The reload below
                        // runs once activation completes, or directly when the fetch fails, which
                        // keeps the previously active or default values in place.
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activate()
                                    .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                        @Override
                                        public void onComplete(Task<Boolean> activateTask) {
                                            loadConfigFromFirebasePersistence();
                                        }
                                    });
                        } else {
                            loadConfigFromFirebasePersistence();
                        }
                    }
                });
    }

    /**
     * Synchronized because it runs from the constructor and getValue as well as from the Task
     * completion listeners. Each key is read as text and trimmed before parsing. A value that
     * fails to parse as an integer leaves the previous frequency in place, which is 0 until a
     * parse first succeeds.
     */
    private synchronized void loadConfigFromFirebasePersistence() {
        Gson gson = new Gson();
        String json = mFirebaseRemoteConfig.getString(KEY_PROMO);
        // The promo JSON is handed to PromoManager as is, without trimming.
        promoManager.setFromJson(json);
        json = mFirebaseRemoteConfig.getString(KEY_PRODUCT_SKUS).trim();
        if (json != null)
            skus = gson.fromJson(json, String[].class);
        json = mFirebaseRemoteConfig.getString(KEY_PRODUCT_SKUS_MULTI).trim();
        if (json != null)
            skusMulti = gson.fromJson(json, String[].class);
        json = mFirebaseRemoteConfig.getString(KEY_AD_FREQUENCY1).trim();
        if (json != null && !json.equals(""))
            try {
                adFrequency1 = Integer.parseInt(json);
                // Records the parsed frequency as an analytics user property, which happens only
                // when parsing succeeds.
                FirebaseAnalyticsManager.getInstance().setUserProperty("ad_frequency1_ab_test", String.valueOf(adFrequency1));
            } catch (NumberFormatException nfe) { }
        json = mFirebaseRemoteConfig.getString(KEY_AD_FREQUENCY2).trim();
        if (json != null && !json.equals(""))
            try {
                adFrequency2 = Integer.parseInt(json);
            } catch (NumberFormatException nfe) { }

        json = mFirebaseRemoteConfig.getString(KEY_AD_INTERSTITIAL_CONF).trim();
        if (json != null)
            adInterstitialConf = gson.fromJson(json, AdInterstitialConf.class);
        json = mFirebaseRemoteConfig.getString(KEY_AD_NETWORK).trim();
        if (json != null)
            adNetworkConfig = gson.fromJson(json, AdNetworkConf.class);
    }

    public int getAdFrequency1() {
        return adFrequency1;
    }

    public int getAdFrequency2() {
        return adFrequency2;
    }

    /**
     * Returns the requested delay converted from seconds to milliseconds as a boxed long; for
     * example, delay_next_sec 30 becomes 30000. Any other name returns null. If the interstitial
     * config has not been set yet, the method reloads from Remote Config first.
     */
    public Object getValue(String propertyName) {
        if (adInterstitialConf == null)
            loadConfigFromFirebasePersistence();
        switch (propertyName) {
            case PARAM_AD_DELAY_APP_START_MS: return adInterstitialConf.delay_app_start_sec * 1000;
            case PARAM_AD_DELAY_NEXT_MS: return adInterstitialConf.delay_next_sec * 1000;
            default: return null;
        }
    }

    public String[] getSkus() {
        return skus;
    }

    public String[] getSkusMulti() {
        return skusMulti;
    }

    public AdNetworkConf getAdNetworkConfig() { return adNetworkConfig; }

    /**
     * Gson fills these fields by name from the ad_interstitial_conf JSON, for example
     * {"delay_app_start_sec":5,"delay_next_sec":30}.
     */
    private class AdInterstitialConf {
        long delay_app_start_sec;
        long delay_next_sec;
    }
}
