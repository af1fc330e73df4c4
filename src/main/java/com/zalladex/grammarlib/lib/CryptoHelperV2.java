/*
 * Hidden content is not decoded here: decrRi, which would unhide the app's question sets and
 * lessons, only throws an exception saying so. ContentLoader then reads question sets as plain
 * JSON (its own fallback).
 */
package com.zalladex.grammarlib.lib;

/**
 * Second version of the content decryption.
 */
public class CryptoHelperV2 {

    /**
     * Would decrypt hidden content into its JSON text. Hidden content is not decoded here, so this
     * always throws.
     */
    public static String decrRi(byte[] data, String key, String iv) {
        // The arguments are never read. UnsupportedOperationException is unchecked, so callers
        // compile without a throws clause and must catch it themselves to go on another way.
        throw new UnsupportedOperationException("Hidden content is not decoded here (CryptoHelperV2.decrRi)");
    }
}
