/*
 * Lazily created singleton that passes a multi-product licence between apps through their content
 * providers. A fixed map turns short provider codes into provider authorities.
 * getNeighbourAppsFullLicence queries the licence path of each code listed by AppLib's own
 * provider. It returns the first value LicenceManager accepts, trying it first as plain text and
 * then as Base64 ciphertext. storeLicenceToken runs the reverse path: it encrypts and
 * Base64-encodes a licence and inserts it into this app's provider under KEY_MULTIPROD_LICENCE,
 * using the same password and fixed string so both directions match.
 */
package com.zalladex.grammarlib.config.contentprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.LicenceManager;
import com.zalladex.grammarlib.lib.CryptoHelper;
import com.zalladex.grammarlib.model.Game;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ContentProviderManager {

	private static ContentProviderManager instance = null;

	private ContentProviderManager() {
	}

	public static ContentProviderManager getInstance() {
		if (instance == null) {
			instance = new ContentProviderManager();
		}
		return instance;
	}

    public static final String PROVIDER_GRAMMAR_NL = "GRNL";
    public static final String PROVIDER_GRAMMAR_SK = "GRSK";
    public static final String PROVIDER_GRAMMAR_CZ = "GRCZ";
	public static final String PROVIDER_CHEMISTRY = "CHEM";
	public static final String PROVIDER_MATH = "MATH";
	public static final String PROVIDER_GRAMMAR_ES = "GRES";
	public static final String PROVIDER_GRAMMAR_ESF = "GESF";
	public static final String PROVIDER_GRAMMAR_DE = "GRDE";
	public static final String PROVIDER_GRAMMAR_PL = "GRPL";
	public static final String PROVIDER_GRAMMAR_EN = "GREN";
	public static final String PROVIDER_PHYSICS = "PHYS";
	public static final String PROVIDER_GRAMMAR_ENF = "GENF";

	/**
	 * Built once in the static block and wrapped unmodifiable, so any later put throws
	 * UnsupportedOperationException; every code constant above has exactly one entry.
	 */
	private static Map<String, String> providers;
	static {
		Map<String, String> aMap = new HashMap<String, String>();
		aMap.put(PROVIDER_GRAMMAR_SK, "com.zalladex.myteachersk.GrammarSKContentProvider");
		aMap.put(PROVIDER_GRAMMAR_CZ, "com.zalladex.myteachercz.GrammarCZContentProvider");
		aMap.put(PROVIDER_CHEMISTRY, "com.zalladex.chemistry2.ChemistryContentProvider");
		aMap.put(PROVIDER_MATH, "com.zalladex.math.MathContentProvider");
		aMap.put(PROVIDER_GRAMMAR_ES, "com.zalladex.grammares.GrammarESContentProvider");
		aMap.put(PROVIDER_GRAMMAR_DE, "com.zalladex.grammarde.GrammarDEContentProvider");
		aMap.put(PROVIDER_GRAMMAR_PL, "com.zalladex.grammarpl.GrammarPLContentProvider");
		aMap.put(PROVIDER_GRAMMAR_EN, "com.zalladex.grammar.GrammarENContentProvider");
		aMap.put(PROVIDER_PHYSICS, "com.zalladex.physics.PhysicsContentProvider");
		aMap.put(PROVIDER_GRAMMAR_ENF, "com.zalladex.grammarf.GrammarENFContentProvider");
        aMap.put(PROVIDER_GRAMMAR_ESF, "com.zalladex.grammaresf.GrammarESFContentProvider");
        aMap.put(PROVIDER_GRAMMAR_NL, "com.zalladex.grammarnl.GrammarNLContentProvider");
		providers = Collections.unmodifiableMap(aMap);
	}

	/**
	 * E.g. for Teacher and Chemistry with MathEn there is
	 * com.zalladex.math.Math com.zalladex.math.MathContentProvider Cursor c =
	 * getContentResolver().query(
	 * Uri.parse("content://com.zalladex.math.MathContentProvider/licence_object_name"
	 * ), projection, selection, selectionArgs, null)
	 */
	public String getNeighbourAppsFullLicence() {
		LicenceManager lm = LicenceManager.getInstance();
		Context context = AppLib.getContext();
		String myProvider;
		String licence;
		ContentResolver resolver = context.getContentResolver();
		// Without this app's provider, or without a list of codes, there is nothing to query and
		// the result is null; an empty code array skips the loop and also ends in null.
		MyContentProvider im = AppLib.getContentProvider();
		if (im == null) {
			return null;
		}
		String[] keys = im.getProviderMap();
		if (keys == null) {
			return null;
		}
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			String uriStr = "content://" + providers.get(key) + "/" + AbstractLicenceContentProvider.URI_LICENCE_OBJECT_NAME;
			Uri uri = Uri.parse(uriStr);
			// A SecurityException from a provider this app may not read is swallowed, so the loop
			// moves on to the next code.
			try {
				Cursor cur = resolver.query(uri, null, null, null, null);
				if (cur != null && cur.moveToFirst()) {
					myProvider = cur.getString(0);
				} else {
					continue;
				}
				// A value is accepted as it stands if it is exactly 37 characters and passes
				// isValidMultiProductLicence; otherwise it is treated as a token from
				// storeLicenceToken and decrypted before the same test.
				if (myProvider != null) {
					if (myProvider.length() == 37
							&& lm.isValidMultiProductLicence(myProvider)) {
						return myProvider;
					}
					// Base64.decode throws IllegalArgumentException on malformed text, which the
					// SecurityException handler does not catch, so it reaches the caller.
					byte[] bb = Base64.decode(myProvider, Base64.DEFAULT);
					licence = new String(CryptoHelper.decrRi(bb, new Game().getPw().toLowerCase(),
							"1963254892172453"));
					if (licence.length() == 37
							&& lm.isValidMultiProductLicence(licence)) {
						return licence;
					}
				}
			} catch (SecurityException e) {
			}
		}
		return null;
	}

	/**
	 * A null argument throws NullPointerException at getBytes; the input bytes use the platform
	 * default charset.
	 */
	public void storeLicenceToken(String fulllicence) {
		byte[] input = fulllicence.getBytes();
		// Password and fixed string must match those in getNeighbourAppsFullLicence, or tokens
		// written here can no longer be decrypted there.
		byte[] encrStr = CryptoHelper.encrRi(input, new Game().getPw().toLowerCase(), "1963254892172453");
		byte[] licBytes = Base64.encode(encrStr, Base64.DEFAULT);
		Uri uri = AppLib.getContentProvider().getContentProviderUri();
		ContentValues values = new ContentValues();
		values.put(AbstractLicenceContentProvider.KEY_MULTIPROD_LICENCE, new String(licBytes));
		Context context = AppLib.getContext();
		context.getContentResolver().insert(uri, values);
	}

}
