/*
 * Serves one stored string at a single URI built from the subclass's authority and the licence
 * path segment. query returns a one-column cursor. insert and update store the
 * KEY_MULTIPROD_LICENCE entry and notify observers, and delete removes it. Any other URI gets null
 * or 0. The value lives in a private SharedPreferences file and is read again on every query, so
 * it survives restarts.
 */
package com.zalladex.grammarlib.config.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Shares this app's multi-product licence with the neighbour apps. They query
 * content://&lt;authority&gt;/licence_object_name and read the first column of the first row;
 * this app writes the (encrypted) licence by inserting a KEY_MULTIPROD_LICENCE value there.
 * The value is kept in the provider's own preferences file.
 */
public abstract class AbstractLicenceContentProvider extends ContentProvider {

    /**
     * The last path segment the provider answers to; it is also part of the MIME type.
     */
    public static final String URI_LICENCE_OBJECT_NAME = "licence_object_name";
    public static final String KEY_MULTIPROD_LICENCE = "multiprod_licence";

    /**
     * Preferences file used only by this provider, separate from the app's other preferences.
     */
    private static final String PREF_FILENAME = "LicenceProviderPref";

    /**
     * Keys (ContentProviderManager.PROVIDER_*) of the neighbour apps whose licence this app checks.
     */
    public abstract String[] getProviderMap();

    /**
     * The authority this provider is declared with in the manifest.
     */
    protected abstract String getAuthority();

    public Uri getContentProviderUri() {
        return Uri.parse("content://" + getAuthority() + "/" + URI_LICENCE_OBJECT_NAME);
    }

    @Override
    public boolean onCreate() {
        // There is nothing to prepare, since the preferences are opened on each call, once the
        // context is there.
        return true;
    }

    /**
     * One row with the stored licence; no row while none is stored.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isLicenceUri(uri)) {
            return null;
        }
        // The column takes the key's name. The cursor is returned even when empty, so readers get
        // zero rows rather than null.
        MatrixCursor cursor = new MatrixCursor(new String[]{KEY_MULTIPROD_LICENCE});
        String licence = getPref().getString(KEY_MULTIPROD_LICENCE, null);
        if (licence != null) {
            cursor.addRow(new Object[]{licence});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isLicenceUri(uri) || values == null || !values.containsKey(KEY_MULTIPROD_LICENCE)) {
            return null;
        }
        // commit writes at once, so a query made right after sees the new value. A null value
        // counts as removal in SharedPreferences, so query then gives no row.
        getPref().edit().putString(KEY_MULTIPROD_LICENCE, values.getAsString(KEY_MULTIPROD_LICENCE)).commit();
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Same as insert: 1 when a value was stored and 0 when the URI or the values were
        // rejected; selection arguments are ignored.
        return insert(uri, values) != null ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isLicenceUri(uri)) {
            return 0;
        }
        // Gives 1 even when no licence was stored.
        getPref().edit().remove(KEY_MULTIPROD_LICENCE).commit();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        if (!isLicenceUri(uri)) {
            return null;
        }
        // A single-item MIME type, since the URI names one value.
        return "vnd.android.cursor.item/vnd." + getAuthority() + "." + URI_LICENCE_OBJECT_NAME;
    }

    private boolean isLicenceUri(Uri uri) {
        // Only the authority and the last segment are compared, so extra segments before
        // licence_object_name still match.
        return getAuthority().equals(uri.getAuthority()) && URI_LICENCE_OBJECT_NAME.equals(uri.getLastPathSegment());
    }

    private SharedPreferences getPref() {
        return getContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }
}
