/*
 * Defines nine streak milestone badges, each bundling a day threshold, a name string, two badge
 * drawables, an EnumDynos constant, bonus points and a freeze reward. Milestones rise from 1 to
 * 365 days in declaration order, and fromIndex looks a badge up by its stored index.
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

public enum EnumStreakBadge {

    /**
     * Arguments are index, milestoneDays, nameResId, badgeImageResId, badgeShImageResId, dyno,
     * bonusPoints and freezeReward. Each index equals the constant's position; for example,
     * RAPTOR_SCOUT is index 2, reached at 7 days, with 500 points and 1 freeze.
     */
    HATCHLING_AWAKENER(0, 1, R.string.streak_badge_name_0, R.drawable.badge_dimetr, R.drawable.badge_dimetr_sh, EnumDynos.DIMETRODON,25,0),
    HATCHLING_KEEPER(1, 3, R.string.streak_badge_name_1, R.drawable.badge_compsog, R.drawable.badge_compsog_sh, EnumDynos.COMPSOGNATHUS,100,1),
    RAPTOR_SCOUT(2, 7, R.string.streak_badge_name_2, R.drawable.badge_veloci, R.drawable.badge_veloci_sh, EnumDynos.VELOCIRAPTOR,500,1),
    HORNED_DEFENDER(3, 14, R.string.streak_badge_name_3, R.drawable.badge_tricer, R.drawable.badge_tricer_sh, EnumDynos.TRICERATOPS,1000,1),
    SKY_RIDER(4, 30, R.string.streak_badge_name_4, R.drawable.badge_ptero, R.drawable.badge_ptero_sh, EnumDynos.PTERODAKTYL,2500,1),
    SPIKED_GUARDIAN(5, 60, R.string.streak_badge_name_5, R.drawable.badge_stego, R.drawable.badge_stego_sh, EnumDynos.STEGOSAURUS,5000,1),
    OCEAN_SOVEREIGN(6, 100, R.string.streak_badge_name_6, R.drawable.badge_mosa, R.drawable.badge_mosa_sh, EnumDynos.MOSASAURUS,10000,2),
    TITAN_WHISPERER(7, 180, R.string.streak_badge_name_7, R.drawable.badge_bronto, R.drawable.badge_bronto_sh, EnumDynos.BRONTOSAURUS,25000,3),
    APEX_LEGEND(8, 365, R.string.streak_badge_name_8, R.drawable.badge_tyrano, R.drawable.badge_tyrano_sh, EnumDynos.TYRANNOSAURUS,50000,5);


    /**
     * Scans all nine constants in order and returns null for any index outside 0 to 8, so callers
     * must check the result.
     */
    public static EnumStreakBadge fromIndex(int badgeIndex) {
        for (EnumStreakBadge v : values())
            if (v.index == badgeIndex)
                return v;
        return null;
    }

    public final int index;
    public final int milestoneDays;
    public final int nameResId;
    public final int badgeImageResId;
    public final int badgeShImageResId;
    public final EnumDynos dyno;
    public final int bonusPoints;
    public final int freezeReward;

    EnumStreakBadge(int index, int milestoneDays, int nameResId, int badgeImageResId, int badgeShImageResId, EnumDynos dyno, int bonusPoints, int freezeReward) {
        this.index = index;
        this.milestoneDays = milestoneDays;
        this.nameResId = nameResId;
        this.badgeImageResId = badgeImageResId;
        this.badgeShImageResId = badgeShImageResId;
        this.dyno = dyno;
        this.bonusPoints = bonusPoints;
        this.freezeReward = freezeReward;
    }
}
