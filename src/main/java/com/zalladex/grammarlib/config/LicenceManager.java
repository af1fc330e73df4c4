/*
 * Keeps the app's licence token and mirrors multi-product licences into a content provider shared
 * with neighbouring apps. A token whose first four characters are MULT counts as multi-product.
 * Storing such a token also writes it to the provider. Removing one, by token or by a multi_all
 * SKU, overwrites the provider copy with an empty string. checkLicenceInNeighbourApps must run
 * before getLicTokenForDialog can fall back to a licence found in another app, because it is the
 * only place neighbourLicenceToken is set.
 */
package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.contentprovider.ContentProviderManager;

public class LicenceManager {

    public static final char LICENCE_PRODUCT_SEPARATOR = ':';
    public static final char LICENCE_PRODUCT_SEPARATOR_AT = 4;

    public static final int LICENCE_TOKEN_LENGTH = 37;
    private static final String MULTIPROD_LICENCE_PREFIX = "MULT";
    private static LicenceManager instance = null;
    /**
     * Last licence read from neighbouring apps; reset to null at the start of every
     * checkLicenceInNeighbourApps call.
     */
    private String neighbourLicenceToken = null;

    private static PrefManager prefMan = PrefManager.getInstance();
    private static String TAG = "LICENCE MANAGER";

    private LicenceManager(){
    }

    public static synchronized LicenceManager getInstance(){
        if(instance == null)
            instance = new LicenceManager();
        return instance;
    }

    /**
     * Only the first four characters are compared, so a null token or one shorter than four
     * characters throws instead of returning false.
     */
    public boolean isValidMultiProductLicence(String licenceToken) {
        String prefix = licenceToken.substring(0, 4);
        return prefix.equals(MULTIPROD_LICENCE_PREFIX);
    }

    // *********************************************************************************************
    // **** STORE LICENCE

    public void storeLicenceToken(String licenceToken){
        AppLib.writeLog(TAG, "storing licence OK");
        prefMan.setLicenceToken(licenceToken);
        if(isValidMultiProductLicence(licenceToken)){
            AppLib.writeLog(TAG, "writing multilicence into content provider.");
            writeMultiProductLicenceIntoContentProvider(licenceToken);
        }
    }

    public void removeLicenceByToken(String licenceToken){
        if(isValidMultiProductLicence(licenceToken)) {
            writeMultiProductLicenceIntoContentProvider("");
        }
    }

    public void removeLicenceBySKU(String SKU){
        if(ProdManager.isMultiProduct(SKU)) {
            writeMultiProductLicenceIntoContentProvider("");
        }
    }

    // *********************************************************************************************
    // **** CHECK LICENCE

    public void checkLicenceInNeighbourApps(){
        neighbourLicenceToken = null;
        // A found token grants the activated multi-product key through ProdManager and a missing
        // one revokes it; ProdManager skips the revoke when no full product is owned.
        neighbourLicenceToken = ContentProviderManager.getInstance().getNeighbourAppsFullLicence();
        if(neighbourLicenceToken != null){
            // apps cat (content provider) contains valid licence - we got full product
            ProdManager.storeOwnedProduct(ProdManager.ITEM_KEY_ACTIVATED_MULTIPRODUCT);
        }else{
            ProdManager.removeOwnedProduct(ProdManager.ITEM_KEY_ACTIVATED_MULTIPRODUCT);
        }
    }

    private void writeMultiProductLicenceIntoContentProvider(String licenceToken) {
        ContentProviderManager.getInstance().storeLicenceToken(licenceToken);
    }

    public String getLicTokenForDialog(){
        String t = PrefManager.getInstance().getLicenceToken();
        if(t == null) {
            // check if we could get licence token from other app (apps cat)
            t = neighbourLicenceToken;
            if (t == null)
                return null;
        }
        // The stored token wins over the neighbour one, and only its first 15 characters are
        // returned, so a shorter token throws.
        return t.substring(0,15);
    }
}
