/*
 * Lists seasonal promotions and maps each one to an image, a title and a default description
 * resource, keyed by the private numeric type. Each lookup returns 0 for a type without a case.
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

public enum EnumPromo {

    XMAS(0),
    EASTER(1),
    GIFT(2),
    SUMMER(3),
    SCHOOL(4),
    ;

    private int type;

    EnumPromo(int type) {
        this.type = type;
    }

    public int getNumericType() {
        return type;
    }

    public int getImgResource() {
        switch (type) {
            case 0: return R.drawable.promo_xmas;
            case 1: return R.drawable.promo_easter;
            case 2: return R.drawable.promo_gift2;
            case 3: return R.drawable.promo_summer;
            case 4: return R.drawable.promo_school;
            default: return 0;
        }
    }

    public int getTitle() {
        switch (type) {
            case 0: return R.string.t_promo_title_xmas;
            case 1: return R.string.t_promo_title_easter;
            case 2: return R.string.t_promo_title_gift;
            case 3: return R.string.t_promo_title_summer;
            case 4: return R.string.t_promo_title_school;
            default: return 0;
        }
    }

    /**
     * Only XMAS has its own description. EASTER, GIFT, SUMMER and SCHOOL fall through cases 1 to 3
     * into case 4 and share the discount text.
     */
    public int getDefaultDescription() {
        switch (type) {
            case 0: return R.string.t_promo_desc_xmas;
            case 1:
            case 2:
            case 3:
            case 4: return R.string.t_promo_desc_discount;
            default: return 0;
        }
    }

}
