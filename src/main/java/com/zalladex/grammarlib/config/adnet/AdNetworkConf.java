package com.zalladex.grammarlib.config.adnet;

/**
 * Ad-network configuration, filled by Gson from the Remote Config value "ad_network"
 * (FirebaseConfigManager.getAdNetworkConfig()). The app reads none of its values and has no ad
 * SDK, so it holds no fields; Gson skips the JSON keys it does not know.
 */
public class AdNetworkConf {
}
