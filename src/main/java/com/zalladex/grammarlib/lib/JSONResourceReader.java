/*
 * Loads an asset's text once in the constructor and keeps it, so constructUsingGson can map the
 * same text to any type as often as needed. Read errors come from the constructor; JSON errors
 * come from the mapping.
 */
package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON file from the assets and maps it to objects with Gson.
 */
public class JSONResourceReader {

    private final String jsonString;

    /**
     * Reads the whole asset file, e.g. "tests/en/game.json", as UTF-8 text.
     *
     * @throws IOException when the file is missing or cannot be read
     */
    public JSONResourceReader(Resources resources, String assetPath, Context context) throws IOException {
        InputStream in = resources.getAssets().open(assetPath);
        try {
            // Decoding explicitly as UTF-8 keeps non-ASCII text the same whatever the platform's
            // default charset is.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
            // The field is set only after a full read. A failed read throws out of the
            // constructor, so no reader without its text can exist.
            jsonString = sb.toString();
        } finally {
            in.close();
        }
    }

    /**
     * Maps the JSON text to an object of the given type, e.g. Game[].class.
     */
    public <T> T constructUsingGson(Class<T> type) {
        // Malformed JSON makes Gson throw JsonSyntaxException, which is unchecked and reaches the
        // caller.
        return new Gson().fromJson(jsonString, type);
    }
}
