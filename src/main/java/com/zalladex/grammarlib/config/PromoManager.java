package com.zalladex.grammarlib.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Promo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PromoManager {

    private static PrefManager prefManager = PrefManager.getInstance();
    private static PromoManager instance = null;

    public synchronized static PromoManager getInstance() {
        if (instance == null) {
            instance = new PromoManager();
        }
        return instance;
    }

    private static List<Promo> promos = new ArrayList<>();

    private PromoManager() {
    }

    // store promos json
    public void persist(String str) {
        if (str != null) {
            prefManager.setPromoJson(str);
            // reset promo start time
            prefManager.setPromoStartTstmp(0);
        }
    }

    // get promos stored in local preferences, return null if there are not any
    private List<Promo> getFromPreferences() {
        List<Promo> ret = null;
        String s = prefManager.getPromo();
        if (s == null) {
            return ret;
        }
        Gson gson = new Gson();
        // Gson returns null for an empty or blank string, so an empty stored value yields null
        // rather than an empty list; malformed JSON also yields null.
        Promo p[] = null;
        try {
            p = gson.fromJson(s, Promo[].class);
        } catch (JsonParseException e) {
        }
        if (p != null) {
            ret = Arrays.asList(p);
        }
        return ret;
    }

    public void setFromJson(String json) {
        Gson gson = new Gson();
        Promo[] p = null;
        // try array promo
        try {
            if (json != null) {
                // The array form is tried first; a single JSON object fails here with
                // JsonParseException and falls through to the single-promo parse below.
                p = gson.fromJson(json, Promo[].class);
                if (p != null) {
                    // A non-array or malformed input leaves the previous promos untouched, because
                    // a failed parse never reaches this assignment.
                    promos = Arrays.asList(p);
                }
                // A null parse result still returns, so the current promos are kept and the
                // single-promo form is not tried.
                return;
            }
        } catch (com.google.gson.JsonParseException e) {
        }
        // try single promo
        try {
            if (json != null) {
                Promo pp = gson.fromJson(json, Promo.class);
                if (pp != null) {
                    p = new Promo[]{pp};
                    promos = Arrays.asList(p);
                }
            }
        } catch (JsonParseException e) {
        }
    }

    private boolean isPromoValid(Promo promo, long promoStartTime, boolean needsLanguageMatch) {
        if (!promo.isEnabled()) {
            return false;
        }
        // is given promo for this language
        if (needsLanguageMatch && !promo.getLng().equals("")
                && !promo.getLng().equals(LangManager.getInstance().getCurrentLanguage())) {
            return false;
        }
        // day limit check
        try {
            // A null or non-numeric validDays throws NumberFormatException and skips the day
            // limit; zero or negative days also skip it through the l > 0 test.
            Integer a = Integer.parseInt(promo.getValidDays());
            Long l = Long.valueOf(a.intValue());
            // For example, 7 days is 7 * 86,400,000 = 604,800,000 ms after the start time; the
            // multiplication is done in long because l is a Long.
            long promoMaxStaynTstmp = promoStartTime + (l * 24 * 3600 * 1000); // days to milliseconds
            // validate against expiration if a day limit is set
            if (a != null && l > 0 && (promoMaxStaynTstmp < System.currentTimeMillis())) {
                return false;
            }
            // if the parse goes wrong, just do not check
        } catch (NumberFormatException e) {
        }
        // date range check
        if (!promo.getValidFrom().isEmpty() && !promo.getValidTo().isEmpty()) {
            boolean isValidRange = false;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // Today's date uses the same yyyyMMdd pattern as the bounds, so all three strings
                // are parsed alike.
                String currentDateTimeStr = sdf.format(new Date());
                isValidRange = Helper.dateWithinRange(
                        promo.getValidFrom(), promo.getValidTo(), currentDateTimeStr, "yyyyMMdd"
                );
            } catch (ParseException e) {
                isValidRange = false;
                e.printStackTrace();
            }
            // it valid date period exist, return false if the values does not cover the current date
            if (!isValidRange) {
                return false;
            }
        }
        return true;
    }

    public Promo getPromo() { // valid values selected from: preferences, default promos
        Promo p = null;
        List<Promo> preferencesPromos = getFromPreferences();
        if (preferencesPromos != null) {
            // load the time when the promo is shown first to calculate when it expires
            // if not set yet, set current time (this point means that the promo is shown first)
            long promoStartTime = prefManager.getPromoStartTstmp();
            // Zero means no start time is recorded; persist resets it to zero, so the expiry
            // countdown restarts with each newly stored promo JSON.
            if (promoStartTime < 1) {
                promoStartTime = System.currentTimeMillis();
                prefManager.setPromoStartTstmp(promoStartTime);
            }
            p = getValidPromo(preferencesPromos, promoStartTime); // valid pop up date and day limit against promo start date
            if (p != null) {
                // The stored list replaces the in-memory promos only when it yields a valid promo.
                promos = preferencesPromos;
                return p;
            }
        }
        // With a start time of 0 the day-limit end lies in the distant past, so any promo with a
        // positive validDays is rejected here.
        return getValidPromo(promos, 0); // default promos are checked with start time 0
    }

    // get single promo object from provided array depending on selected language and the promo show start date
    private Promo getValidPromo(List<Promo> existingPromos, long promoStartTime) {
        // return if the given promo is not set
        if ((existingPromos == null)) {
            return null;
        }
        boolean needsLanguageMatch = true;
        // if it has only one item, do not care about the language
        if (existingPromos.size() == 1) {
            needsLanguageMatch = false;
        }
        // return first valid
        for (int i = 0; i < existingPromos.size(); i++) {
            Promo currPromo = existingPromos.get(i);
            if (isPromoValid(currPromo, promoStartTime, needsLanguageMatch)) {
                return currPromo;
            }
        }
        // return null if there are not valid elements
        return null;
    }
}
