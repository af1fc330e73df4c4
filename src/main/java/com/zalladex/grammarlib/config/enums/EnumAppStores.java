/*
 * Lists the stores a build can be made for; the constants carry no data.
 */
package com.zalladex.grammarlib.config.enums;

/**
 * The store a build is made for (AppLib.APP_STORE); it picks the billing and the store links.
 */
public enum EnumAppStores {

    GOOGLE_PLAY, AMAZON, HUW
}
