/*
 * Read-only promotion settings: the getters expose the raw fields, and getPromoEnum turns the
 * numeric type into an EnumPromo.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.enums.EnumPromo;

/**
 * Promotion read from the remote config "promo" JSON: kind (EnumPromo numeric type), texts,
 * product codes per validity, language ("" = any), validity (days from first display, yyyyMMdd
 * range) and the enabled flag.
 */
public class Promo {

    /**
     * Boxed, so an absent type stays null and getPromoEnum can tell it apart from a real value.
     */
    private Integer type;
    private String name;
    private String desc;
    private String descrCode;
    /**
     * The field initialisers give lng, validFrom and validTo an empty string instead of null when
     * no value is assigned.
     */
    private String lng = "";
    private String pcode;
    private String pcode1m;
    private String pcode3m;
    private String pcode1y;
    private String pcodeMulti;
    private String pcodeMulti2;
    /**
     * Kept as text, so callers parse the number of days themselves.
     */
    private String validDays;
    private String validFrom = "";
    private String validTo = "";
    private boolean enabled;

    /** Returns the EnumPromo whose numeric type is type, or null. */
    public EnumPromo getPromoEnum() {
        if (type == null) {
            return null;
        }
        // Searches the enum values in order; the first one whose numeric type equals type wins,
        // and no match gives null.
        for (EnumPromo p : EnumPromo.values()) {
            // type is unboxed here, and the null check above keeps the unboxing from throwing.
            if (p.getNumericType() == type) {
                return p;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescrCode() {
        return descrCode;
    }

    public String getLng() {
        return lng;
    }

    public String getPcode() {
        return pcode;
    }

    public String getPcode1m() {
        return pcode1m;
    }

    public String getPcode3m() {
        return pcode3m;
    }

    public String getPcode1y() {
        return pcode1y;
    }

    public String getPcodeMulti() {
        return pcodeMulti;
    }

    public String getPcodeMulti2() {
        return pcodeMulti2;
    }

    public String getValidDays() {
        return validDays;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
