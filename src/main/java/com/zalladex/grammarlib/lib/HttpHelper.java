/*
 * Two independent helpers. isConnected asks ConnectivityManager for the active network.
 * getBase64Hash digests text, Base64-encodes the result, and turns checked lookup errors into
 * IllegalArgumentException.
 */
package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Network helpers: connectivity check and request hash.
 */
public class HttpHelper {

    /**
     * Returns whether the device has a connected network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Hashes text, encoded with charset, by the digest algorithm (e.g. "SHA-256") and returns the
     * hash as Base64 without line breaks.
     */
    public static String getBase64Hash(String text, String charset, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] hash = digest.digest(text.getBytes(charset));
            // NO_WRAP leaves out the line breaks that Base64.DEFAULT adds. A 32-byte SHA-256 hash
            // gives 44 characters ending in one '='.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // An unknown algorithm or charset name is a wrong argument, so both checked exceptions
            // become an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
