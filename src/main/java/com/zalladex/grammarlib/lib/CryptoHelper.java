/*
 * Hidden content is not decoded here: xorHex, which assembles the key of the app's hidden content
 * (question sets and lessons), only throws an exception saying so. encrRi/decrRi (AES/CBC with the
 * key and IV given by the caller) serve the licence exchange and are real.
 */
package com.zalladex.grammarlib.lib;

import android.util.Log;

import com.zalladex.grammarlib.AppLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers for the licence exchange and asset reading.
 */
public class CryptoHelper {

    private static final String TAG = "CryptoHelper";
    /**
     * CBC with PKCS5 padding always adds 1 to 16 bytes, so 20 bytes of data encrypt to 32, and
     * exactly 16 bytes also grow to 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Encrypts data with AES/CBC/PKCS5 padding. The key (16, 24 or 32 characters) and the IV (16
     * characters) are taken as UTF-8 bytes. Returns null when encryption fails.
     */
    public static byte[] encrRi(byte[] data, String key, String iv) {
        return doCipher(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    /**
     * Decrypts data made by encrRi with the same key and IV. Returns null when decryption fails
     * (wrong key, IV or padding).
     */
    public static byte[] decrRi(byte[] data, String key, String iv) {
        return doCipher(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] doCipher(int mode, byte[] data, String key, String iv) {
        try {
            // Key and IV are the UTF-8 bytes of the strings, so a character outside ASCII counts
            // as two or more bytes. A key that is not 16, 24 or 32 bytes long, or an IV that is
            // not 16 bytes long, makes init throw, and that ends in null.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            // A new Cipher is made on every call, so calls share no cipher state.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, keySpec, ivSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Every exception is caught here, including the NullPointerException from a null key
            // or IV, so callers check for null instead of catching.
            Log.w(TAG, "AES " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed", e);
            return null;
        }
    }

    /**
     * Would combine the two hex strings into the key of the hidden content. Hidden content is not
     * decoded here, so this always throws.
     */
    public static String xorHex(String a, String b) {
        // The arguments are never read. The exception is unchecked, so callers get no compile-time
        // warning about it.
        throw new UnsupportedOperationException("Hidden content is not decoded here (CryptoHelper.xorHex)");
    }

    /**
     * Reads a file from the app's assets, e.g. "tests/en/descriptor.json", into a byte array.
     */
    public static byte[] loadFileAsBytesArray(String fileName) throws IOException {
        // A missing asset makes open throw an IOException, which reaches the caller. The finally
        // block closes the stream even when a read fails.
        InputStream in = AppLib.getContext().getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes actually read are written, so the last, partly filled buffer adds
                // none of the previous round's bytes.
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
