/*
 * Static registry of the app's product SKUs and of which ones the user owns. Owned SKUs are
 * persisted through PrefManager. setHasFullProduct loads them into ownedProductList and caches
 * whether any appears in fullProductList, and every store or remove recomputes that cache. Product
 * details are persisted by storeProducts, cached in products and looked up by SKU, and a one-shot
 * listener is told on the main thread. Most classification, such as subscription versus one-time,
 * validity period and multi-product, is done by substrings in the SKU.
 */
package com.zalladex.grammarlib.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.config.enums.EnumProductValidity;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProdManager {

    private ProdManager() {  }

    /**
     * At most one listener is held; storeProducts clears it before calling it, so it fires once
     * per registration.
     */
    private static OnProductsStoredListener productsStoredListener = null;

    public interface OnProductsStoredListener {
        void onProductsStored();
    }

    // FULL PRODUCT LIST


    public static final String PRODUCT_TYPE_FULL_GOOGLE = "inapp";
    /**
     * Owning this key counts as a full product because it is listed in fullProductList.
     */
    public static final String ITEM_KEY_ACTIVATED_FULL    = "pckg_1_key";

    // multi product
    public static final String ITEM_KEY_ACTIVATED_MULTIPRODUCT    = "pckg_1_multiproduct";

    // LIST OF ALL FULL PRODUCTS
    private static ArrayList<String> fullProductList = new ArrayList<String>(Arrays.asList(
            "pckg_1", "pckg_1_sub", "pckg_1_sub2", "pckg_1_sub_parent",
            "pckg_1_promo","pckg_1_sub_promo", "pckg_1_promo2",
            "pckg_1_sub_promo2",
            ITEM_KEY_ACTIVATED_FULL, "pckg_1_sub3",
            "pckg_1_sub1y_v1",
            "pckg_1_sub3m_v1",
            "pckg_1_v1",
            "pckg_1_sub1y_v2",
            "pckg_1_sub3m_v2",
            "pckg_1_v2",
            "pckg_1_sub1y_v3",
            "pckg_1_sub3m_v3",
            "pckg_1_v3",
            "pckg_1_sub1y_v4",
            "pckg_1_sub3m_v4",
            "pckg_1_v4",
            // NEW SKUs
            "multi_all_sub1y_v1", "multi_all_life_v1",
            "multi_all_sub1y_v2", "pckg_1_sub1m_v1",
            "multi_all_sub3m_v1",
            "multi_all_sub1m_v1",
            "multi_all_life_promo",
            "multi_all_sub1m_v1_promo",
            "multi_all_sub3m_v1_promo",
            "multi_all_sub1y_v1_promo",
            ITEM_KEY_ACTIVATED_MULTIPRODUCT

    ));

    // FULL PRODUCT LIST
    public static final String ITEM_PCKG_1    = "pckg_1_v1";
    /**
     * Same SKUs as fullProductList plus the three support SKUs; isDefinedProduct checks this list,
     * so a new SKU has to be added to both lists to count as both full and defined.
     */
    private static ArrayList<String> productList = new ArrayList<String>(Arrays.asList(
            "support_us_basic", "support_us_silver2", "support_us_gold",
            "pckg_1", "pckg_1_sub", "pckg_1_sub2",
            "pckg_1_sub_parent",
            "pckg_1_promo","pckg_1_sub_promo", "pckg_1_promo2",
            "pckg_1_sub_promo2",
            ITEM_KEY_ACTIVATED_FULL, "pckg_1_sub3",
            "pckg_1_sub1y_v1",
            "pckg_1_sub3m_v1",
            "pckg_1_v1",
            "pckg_1_sub1y_v2",
            "pckg_1_sub3m_v2",
            "pckg_1_v2",
            "pckg_1_sub1y_v3",
            "pckg_1_sub3m_v3",
            "pckg_1_v3",
            "pckg_1_sub1y_v4",
            "pckg_1_sub3m_v4",
            "pckg_1_v4",
            // NEW SKUs
            "multi_all_sub1y_v1", "multi_all_life_v1",
            "multi_all_sub1y_v2", "pckg_1_sub1m_v1",
            "multi_all_sub3m_v1",
            "multi_all_sub1m_v1",
            "multi_all_life_promo",
            "multi_all_sub1m_v1_promo",
            "multi_all_sub3m_v1_promo",
            "multi_all_sub1y_v1_promo",
            ITEM_KEY_ACTIVATED_MULTIPRODUCT

    ));

    // CONSUMABLE PRODUCT LIST
    public static final String PRODUCT_TYPE_SUB_GOOGLE = "subs";
    public static String ITEM_PCKG_1_SUB_PARENT = "pckg_1_sub_parent";
    /**
     * Default that getProductSku returns for typeItem 0 when no Firebase or stored SKU applies; it
     * is not final, so it can be reassigned at runtime.
     */
    public static String ITEM_PCKG_1_SUB = "pckg_1_sub1y_v1";
    public static final String ITEM_SUPPORT_BASIC    = "support_us_basic";
    public static final String ITEM_SUPPORT_SILVER   = "support_us_silver2";
    public static final String ITEM_SUPPORT_GOLD     = "support_us_gold";
    public static final String MULTIPRODUCT_PREFIX     = "multi_all";
    /**
     * These SKUs are not in fullProductList, so owning one never makes hasFullProduct true.
     */
    private static ArrayList<String> consumableProductList = new ArrayList<String>(Arrays.asList(ITEM_SUPPORT_BASIC, ITEM_SUPPORT_SILVER, ITEM_SUPPORT_GOLD));

    // LIST OF FULL/SUBSCRIPTION PRODUCTS THAT CANNOT BE PURCHASES ANYMORE (RIFE PRODUCTS)
    private static ArrayList<String> nonPurchasableFullProductList = new ArrayList<>(Arrays.asList(ITEM_KEY_ACTIVATED_FULL, ITEM_KEY_ACTIVATED_MULTIPRODUCT));

    /**
     * Null means not computed yet; hasFullProduct fills it on first call and every store or remove
     * refreshes it.
     */
    private static Boolean hasFullProduct = null;
    /**
     * Snapshot of the persisted owned SKUs taken by setHasFullProduct; hasProduct reads only this
     * snapshot, so it returns false until setHasFullProduct has run at least once.
     */
    private static ArrayList<String> ownedProductList = null;
    private static PrefManager prefMan = PrefManager.getInstance();
    /**
     * In-memory copy of the stored products used by getProductFromSku; getProducts reads
     * PrefManager instead.
     */
    private static ArrayList<Product> products = null;

    // *********************************************************************************************
    // **** OWNED FULL PRODUCTS

    private static synchronized  void setHasFullProduct(){
        // With the debug flag set, ownedProductList is never loaded, so hasProduct stays false
        // even though a full product is reported.
        if(AppLib.HAS_FULL_ENABLED_FOR_DEBUG) {
            hasFullProduct = true;
            return;
        }

        // check all skus (multi products etc)
        ownedProductList = prefMan.getPaidProductSKUs();
        if(ownedProductList != null){
            // Stops at the first owned SKU from fullProductList; for example, owning only
            // support_us_gold leaves the result false.
            for (int i = 0; i < fullProductList.size(); i++)
                if(hasProduct(fullProductList.get(i))) {
                    hasFullProduct = true;
                    return;
                }
        }

        hasFullProduct = false;
    }


    // ******************************
    public static boolean hasProduct(String product){
        if(ownedProductList == null)
            return false;

        if(ownedProductList.contains(product))
            return true;

        return false;
    }

    public static synchronized void storeOwnedProduct(String product){
        ArrayList<String> al = prefMan.getPaidProductSKUs();
        // A SKU already present returns early without rewriting prefs or recomputing the cache.
        if(al == null)
            al = new ArrayList<String>();
        else{
            // check if product is already here, no need to add it again
            if(al.contains(product))
                return;
        }
        al.add(product);
        prefMan.setPaidProductSKUs(al);
        // Recomputing refreshes both ownedProductList and hasFullProduct after the write.
        setHasFullProduct();
    }

    public static boolean hasFullProduct(){
        // The first call loads owned SKUs from prefs.
        if(hasFullProduct == null)
            setHasFullProduct();
        return hasFullProduct;
    }


    public static boolean isDefinedProduct(String productSku) {
        if (productList.contains(productSku))
            return true;
        return false;
    }


    public static synchronized void removeOwnedProduct(String product) {
        // Returns without removing anything when no full product is owned, so a non-full SKU such
        // as a consumable stays stored in that case.
        if (!hasFullProduct())
            return;

        ArrayList<String> prod = prefMan.getPaidProductSKUs();
        // check based on what is known in GLIB that we have and not what app thinks it has
        if (prod != null) {
            if (prod.contains(product)) {
                boolean res = prod.remove(product);
                if (res) {
                    prefMan.setPaidProductSKUs(prod);

                    // check if for multiproduct
                    if(isMultiProduct(product)) {
                        LicenceManager.getInstance().removeLicenceBySKU(product);
                    }


                    setHasFullProduct();
                }
            }
        }
    }

    // *********************************************************************************************
    // **** CONSUMABLE PRODUCTS
    public static boolean isConsumableProduct(String product) {
        // Exact match against the three support SKUs; a null product throws.
        for (int i = 0; i < consumableProductList.size(); i++) {
            if(product.equals(consumableProductList.get(i)))
                return true;
        }

        return false;
    }

    // *********************************************************************************************
    // **** PRODUCTS

    public static ArrayList<String> getFullProductList(){
        // Returns the live list, so a caller's change to it affects hasFullProduct and every list
        // built from it.
        return fullProductList;
    }

    public static void setOnProductsStoredListener(OnProductsStoredListener listener) {
        productsStoredListener = listener;
    }

    public static void clearOnProductsStoredListener() {
        productsStoredListener = null;
    }

    public static synchronized void storeProducts(List<Product> products){
        prefMan.setProducts(products);
        // Keeps a copy, so later changes to the caller's list do not reach the cache; null clears
        // the cache.
        ProdManager.products = (products == null) ? null : new ArrayList<>(products);
        if(productsStoredListener != null) {
            // The listener is captured now and compared when the posted task runs on the main
            // thread; if it was replaced or cleared in between, the old one is not called.
            final OnProductsStoredListener listener = productsStoredListener;
            new Handler(Looper.getMainLooper()).post(() -> {
                if(productsStoredListener == listener) {
                    clearOnProductsStoredListener();
                    listener.onProductsStored();
                }
            });
        }
    }

    // returns all available products
    public static ArrayList<Product> getProducts(){
        // Reads prefs on every call rather than the products cache.
        return prefMan.getProducts();
    }

    public static Product getProductFromSku(String sku){
        if(products == null)
            products = prefMan.getProducts();

        Product prod = findProductInCache(sku);
        if(prod == null) {
            // try again with products directly from prefs
            products = prefMan.getProducts();
            prod = findProductInCache(sku);
        }

        return prod;
    }

    private static Product findProductInCache(String sku) {
        if(products == null)
            return null;

        for(int i = 0; i < products.size(); i++){
            Product p = products.get(i);
            // Uses equals on each product's SKU, so a product with a null SKU throws here.
            if(p.getSku().equals(sku))
                return products.get(i);
        }

        return null;
    }


    // list of all consumable products
    public static List<String> getConsumableProductList() {
        return consumableProductList;
    }

    // list of all products
    public static List<String> getAllProductList() {
        // Builds a new list on each call with full SKUs first, then consumables; the two source
        // lists share no SKU, so the result has no duplicates.
        List<String> productList = new ArrayList<>();
        productList.addAll(getFullProductList());
        productList.addAll(getConsumableProductList());
        return productList;
    }

    public static List<String> getNonPurchasableFullProductList(){
        return nonPurchasableFullProductList;
    }

    // list of all INAPP products
    public static List<String> getINAPPProductList() {
        List<String> listInapp = new ArrayList<>();
        List<String> listAll = getAllProductList();
        for (String sku : listAll) {
            // Classification uses the substring sub: pckg_1_sub_parent and pckg_1_sub3 count as
            // subscriptions, while multi_all_life_v1 and pckg_1_multiproduct count as in-app.
            if (sku.contains("sub"))
                continue;
            else
                listInapp.add(sku);
        }
        return listInapp;
    }

    // list of all subscription products
    public static List<String> getSUBSProductList() {
        List<String> listSubs = new ArrayList<>();
        List<String> listAll = getAllProductList();
        for (String sku : listAll) {
            if (sku.contains("sub"))
                listSubs.add(sku);
        }
        return listSubs;
    }


    // *********************************************************************************************
    // **** MISC


    public static String getProductSku(int typeItem) {
        List<Product> prods = ProdManager.getProducts();
        String[] allSkus = null;
        // typeItem indexes Firebase's SKU array, and that SKU is returned only if it is also among
        // the stored products.
        if(FirebaseConfigManager.getInstance() != null){
            allSkus = FirebaseConfigManager.getInstance().getSkus();
            // verify if firebase sku actually exists in product list
            if((allSkus != null) && (allSkus.length > typeItem)){
                Product p = ProdManager.getProductFromSku(allSkus[typeItem]);
                // When the Firebase SKU is unknown, the stored-products branch below is skipped
                // because it is the else of the Firebase check, so the defaults apply.
                if(p == null)
                    allSkus = null;
                else
                    // firebase sku exists. check against that
                    return allSkus[typeItem];
            }
        }
        else if(AppLib.APP_STORE != EnumAppStores.GOOGLE_PLAY){
            // products stored independent of firebase ready ? check against it
            if((prods != null) && (prods.size() > 0)) {
                // Reached only when there is no Firebase instance and the store is not Google
                // Play; the stored product at index typeItem is used, and an index past the end
                // gives null rather than a default.
                if(prods.size() > typeItem)
                    return prods.get(typeItem).getSku();
                else
                    return null;
            }
        }

        // if firebase is not ready or HUAWEI/AMAZON - provide best default
        if(typeItem == 0)
            return ITEM_PCKG_1_SUB;
        else if(typeItem == 1)
            return ITEM_PCKG_1;
        // Defaults cover only typeItem 0 and 1; for example, typeItem 2 with no usable SKU returns
        // null.
        return null;
    }


    /**
     * Prepare and returns price with validity string. e.g. 14.99 USD / 1 Year
     * @param context - activity
     * @param product - product
     * @return price with validity string
     */
    public static String getProductPrice(Context context, Product product){
        String sku = product.getSku();
        return product.getPrice() + " / " + getProductValidityString(context, sku);
    }

    public static String getProductValidityString(Context context, String sku){
        // Checks run in order and ignore case, and sub3m is tested before pckg_1_sub3, so
        // pckg_1_sub3m_v1 reads as 3 months, not 1 year. On Amazon, plain pckg_1_sub also reads as
        // 3 months; elsewhere it falls through to lifetime.
        if(sku.toLowerCase().contains("sub1m") )
            return  context.getString(R.string.t_product_1_month);
        else if(sku.toLowerCase().contains("sub3m") || ((AppLib.APP_STORE == EnumAppStores.AMAZON) && sku.equals("pckg_1_sub")))
            return  context.getString(R.string.t_product_3_months);
        else if( sku.toLowerCase().contains("sub1y") || (sku.toLowerCase().contains("pckg_1_sub3")) )
            return  context.getString(R.string.t_product_1_year);
        else
            return  context.getString(R.string.t_product_lifetime);
    }

    public static boolean isMultiProduct(String sku){
        // Plain substring test on multi_all, so pckg_1_multiproduct is not a multi-product.
        if(sku.contains("multi_all"))
            return true;
        return false;
    }

    /**
     * Returns product SKU which is equivalent to promo SKU passed in.
     * @param promoSKU - the SKU from promo campaign (e.g. multi_all_sub3m_v1_promo)
     * @return - SKU which is same period subscription as the one from promo campaign (e.g. multi_all_sub3m_v1 or pckg_1_sub3m_v3)
     */
    public static String getSKUFromPromoSKU(String promoSKU){
        if(isMultiProduct(promoSKU)) {
            // Multi SKUs are matched against Firebase's multi-product list, all others against its
            // standard list.
            return getMultiSKUFromPromoSKU(promoSKU);
        }else {
            return getStandardSKUFromPromoSKU(promoSKU);
        }
    }


    private static String getStandardSKUFromPromoSKU(String promoSKU){
        // Returns the first Firebase SKU with the promo's validity, or null when none matches or
        // there is no list; a promo read as lifetime matches the first SKU with no sub1m, sub3m,
        // sub1y or pckg_1_sub3 in it.
        EnumProductValidity validity = getProductValidityCode(promoSKU);
        String[] skus = FirebaseConfigManager.getInstance().getSkus();
        if(skus != null){
            for(String sku : skus) {
                if (validity == getProductValidityCode(sku)) {
                    return sku;
                }
            }
        }
        return null;
    }

    /**
     * Returns multiproduct SKU which is equivalent to promo SKU passed in.
     * @param promoSKU - the SKU from promo campaign (e.g. multi_all_sub3m_v1_promo)
     * @return - Multiproduct SKU which is same period subscription as the one from promo campaign (e.g. multi_all_sub3m_v1)
     */
    public static String getMultiSKUFromPromoSKU(String promoSKU) {
        // Same period matching as the standard case; multi_all_sub1y_v1_promo reads as VALIDITY_1Y
        // and yields the first multi SKU containing sub1y.
        EnumProductValidity validity = getProductValidityCode(promoSKU);
        String[] skus = FirebaseConfigManager.getInstance().getSkusMulti();
        if(skus != null){
            for(String sku : skus) {
                if (validity == getProductValidityCode(sku)) {
                    return sku;
                }
            }
        }
        return null;
    }


    /**
     * Verify if two SKUs have the same product validity period
     * @param SKU1
     * @param SKU2
     * @return true if validity is the same
     */
    public static boolean isProductValidityEqual(String SKU1, String SKU2){
        // Only the period is compared, so pckg_1_sub3m_v2 and multi_all_sub3m_v1 count as equal.
        return getProductValidityCode(SKU1) == getProductValidityCode(SKU2);
    }


    /**
     * Return product validity period code (1 month/3 month/1 year/lifetime)
     * @param sku
     * @return validity code
     */
    public static EnumProductValidity getProductValidityCode(String sku){
        // Same order as getProductValidityString but without its Amazon case, so plain pckg_1_sub
        // is always lifetime here; any SKU without a period marker is lifetime.
        if(sku.toLowerCase().contains("sub1m"))
            return EnumProductValidity.VALIDITY_1M;
        else if(sku.toLowerCase().contains("sub3m"))
            return EnumProductValidity.VALIDITY_3M;
        else if(sku.toLowerCase().contains("sub1y") || (sku.toLowerCase().contains("pckg_1_sub3")) )
            return EnumProductValidity.VALIDITY_1Y;
        else
            return EnumProductValidity.VALIDITY_LIFETIME;
    }

    public static String getSubscriptionBillingButtonTextAddition(Context mActivity, String sku){
        String billingText = "";
        switch (getProductValidityCode(sku)) {
            case VALIDITY_1M:
                billingText = mActivity.getString(R.string.subscription_billed_monthly);
                break;
            case VALIDITY_3M:
                billingText = mActivity.getString(R.string.subscription_billed_quaterly);
                break;
            case VALIDITY_1Y:
                billingText = mActivity.getString(R.string.subscription_billed_annualy);
                break;
            case VALIDITY_LIFETIME:
                // Lifetime leaves the text empty, so no suffix is added.
                break;
            default:
                break;
        }

        if(!billingText.equals(""))
            billingText = "<br><center><small>(" + billingText + ")</small></center>";

        return billingText;
    }
}
