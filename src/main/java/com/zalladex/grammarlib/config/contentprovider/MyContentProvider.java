/*
 * Binds the shared licence provider to this app's authority and lists the neighbour provider keys
 * it checks.
 */
package com.zalladex.grammarlib.config.contentprovider;

/**
 * The licence provider of this app (GRAMMAR_EN); it checks the licence of every other app in
 * ContentProviderManager's list.
 */
public class MyContentProvider extends AbstractLicenceContentProvider {

    /**
     * Must equal the authority in the manifest entry, because both getContentProviderUri and
     * isLicenceUri are built from it.
     */
    public static final String AUTHORITY = "com.zalladex.grammar.GrammarENContentProvider";

    /**
     * getProviderMap returns this same array on every call, so all callers share one instance;
     * this app's own key is not in it.
     */
    private static final String[] PROVIDER_MAP = {
            ContentProviderManager.PROVIDER_GRAMMAR_SK,
            ContentProviderManager.PROVIDER_GRAMMAR_CZ,
            ContentProviderManager.PROVIDER_CHEMISTRY,
            ContentProviderManager.PROVIDER_MATH,
            ContentProviderManager.PROVIDER_GRAMMAR_ES,
            ContentProviderManager.PROVIDER_GRAMMAR_DE,
            ContentProviderManager.PROVIDER_GRAMMAR_PL,
            ContentProviderManager.PROVIDER_PHYSICS,
            ContentProviderManager.PROVIDER_GRAMMAR_ENF,
            ContentProviderManager.PROVIDER_GRAMMAR_ESF,
            ContentProviderManager.PROVIDER_GRAMMAR_NL
    };

    @Override
    public String[] getProviderMap() {
        return PROVIDER_MAP;
    }

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }
}
