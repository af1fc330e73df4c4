/*
 * Turns a letter string back into bytes with decodeBytes and reads one object from them with
 * ObjectInputStream, wrapping an unknown class in an IOException.
 */
package com.zalladex.grammarlib.lib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads preference values stored by older versions of the app: a Java-serialized object whose
 * bytes are written as letters, two per byte, each letter 'a' + one 4-bit half of the byte.
 */
public class ObjectSerializer {

    /**
     * Returns the object encoded in str, or null for an empty string.
     *
     * @throws IOException when str does not hold a serialized object or its class is unknown
     */
    public static Object deserialize(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return null;
        }
        // The ObjectInputStream constructor already reads the stream header, so text that is not
        // serialized data fails here with an IOException.
        ObjectInputStream objStream = new ObjectInputStream(new ByteArrayInputStream(decodeBytes(str)));
        try {
            return objStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Deserialization error: " + e.getMessage(), e);
        } finally {
            objStream.close();
        }
    }

    private static byte[] decodeBytes(String str) {
        // With an odd length, the last character is dropped.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i + 1 < str.length(); i += 2) {
            // E.g. "pp" gives (15 << 4) + 15 = 255, which the cast stores as byte -1.
            bytes[i / 2] = (byte) (((str.charAt(i) - 'a') << 4) + (str.charAt(i + 1) - 'a'));
        }
        return bytes;
    }
}
