/*
 * Enumerates the apps of the suite and maps each app's one-based index to its icon, notification
 * icon, name, description and supported language codes, and to and from a four-letter short code.
 * The index is the key for every lookup: byOrdinal and getIndexFromShortCode turn external values
 * into it, and getDBAppId turns it into a zero-based database id. Lookups return 0 or null for an
 * index without a case, so callers must handle those values.
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

public enum EnumApps {

    /**
     * Indices start at 1 and run without gaps to 13 in declaration order, so index is always
     * ordinal() + 1. Index 0 is left free as the unknown result of getIndexFromShortCode.
     */
    GRAMMAR_SK(1),
    GRAMMAR_CZ(2),
    CHEMISTRY(3),
    MATH(4),
    GRAMMAR_ES(5),
    GRAMMAR_DE(6),
    GRAMMAR_PL(7),
    PARENT_CONNECT(8),
    GRAMMAR_EN(9),
    PHYSICS(10),
    GRAMMAR_ENF(11),
    GRAMMAR_ESF(12),
    GRAMMAR_NL(13),
    ;

    private int index;

    EnumApps(int i) {
        this.index = i;
    }

    /**
     * Matches the stored one-based index, not Java's ordinal(): byOrdinal(1) returns GRAMMAR_SK,
     * whose ordinal() is 0. It does a linear scan over the 13 values and returns null for 0, for
     * negatives or for anything above 13.
     */
    public static EnumApps byOrdinal(int ordinal) {
        for (EnumApps s : EnumApps.values()) {
            if (s.index == ordinal) {
                return s;
            }
        }
        return null;
    }

    public int value() {
        return index;
    }

    /**
     * Shifts the one-based index down by one. For example, GRAMMAR_SK (1) gives 0 and GRAMMAR_NL
     * (13) gives 12, so database ids run from 0 to 12.
     */
    public int getDBAppId() {
        return index - 1;
    }

    /**
     * Returns a drawable id per index, or 0 when the index has no case. GRAMMAR_ES (5) and
     * GRAMMAR_ESF (12) share the same icon.
     */
    public int getIconResource() {
        switch (index) {
            case 1:
                return R.drawable.ic_grammar_sk;
            case 2:
                return R.drawable.ic_grammar_cs;
            case 3:
                return R.drawable.ic_chemistry;
            case 4:
                return R.drawable.ic_math;
            case 5:
                return R.drawable.ic_grammar_es;
            case 6:
                return R.drawable.ic_grammar_de;
            case 7:
                return R.drawable.ic_grammar_pl;
            case 8:
                return R.drawable.ic_parent_connect;
            case 9:
                return R.drawable.ic_grammar_en;
            case 10:
                return R.drawable.ic_physics;
            case 11:
                return R.drawable.ic_grammar_enf;
            case 12:
                return R.drawable.ic_grammar_es;
            default:
                return 0;
        }
    }

    /**
     * Every index from 1 to 13 maps to the same notification drawable; only an index outside that
     * range yields 0.
     */
    public int getIconNotificationResource() {
        switch (index) {
            case 1:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 2:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 3:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 4:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 5:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 6:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 7:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 8:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 9:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 10:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 11:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 12:
                return R.drawable.ic_stat_notification_icon_grammar;
            case 13:
                return R.drawable.ic_stat_notification_icon_grammar;
            default:
                return 0;
        }
    }

    /**
     * Returns a fresh array of two-letter language codes on each call, so a caller may change it
     * without affecting other callers. MATH and PARENT_CONNECT list ten languages, while most apps
     * list one. Returns null, not an empty array, for an index without a case.
     */
    public String[] getSupportedLanguages() {
        switch (index) {
            case 1:
                return new String[]{"sk"};
            case 2:
                return new String[]{"cs"};
            case 3:
                return new String[]{"cs"};
            case 4:
                return new String[]{"cs", "de", "en", "es", "fr", "ja", "ko", "pl", "pt", "sk"};
            case 5:
                return new String[]{"es"};
            case 6:
                return new String[]{"de"};
            case 7:
                return new String[]{"pl"};
            case 8:
                return new String[]{"cs", "de", "en", "es", "fr", "ja", "ko", "pl", "pt", "sk"};
            case 9:
                return new String[]{"en"};
            case 10:
                return new String[]{"cs"};
            case 11:
                return new String[]{"cs", "de", "en", "es"};
            case 12:
                return new String[]{"es"};
            case 13:
                return new String[]{"nl"};
            default:
                return null;
        }
    }

    /**
     * Returns the app-name string resource, or 0 for an index with no case, so callers must check
     * for 0 before loading the string.
     */
    public int getAppName() {
        switch (index) {
            case 1:
                return R.string.app_grammarsk;
            case 2:
                return R.string.app_grammarcz;
            case 3:
                return R.string.app_chemistry;
            case 4:
                return R.string.app_math;
            case 5:
                return R.string.app_grammares;
            case 6:
                return R.string.app_grammarde;
            case 7:
                return R.string.app_grammarpl;
            case 9:
                return R.string.app_grammar;
            case 10:
                return R.string.app_physics;
            case 11:
                return R.string.app_grammarf;
            case 12:
                return R.string.app_grammaresf;
            case 13:
                return R.string.app_grammarnl;
            default:
                return 0;
        }
    }

    /**
     * Follows the same index-to-resource pattern as getAppName, with 0 as the no-resource result.
     */
    public int getDescription() {
        switch (index) {
            case 1:
                return R.string.app_grammarsk_desc;
            case 2:
                return R.string.app_grammarcz_desc;
            case 3:
                return R.string.app_chemistry_desc;
            case 4:
                return R.string.app_math_desc;
            case 5:
                return R.string.app_grammares_desc;
            case 6:
                return R.string.app_grammarde_desc;
            case 7:
                return R.string.app_grammarpl_desc;
            case 9:
                return R.string.app_grammar_desc;
            case 10:
                return R.string.app_physics_desc;
            case 11:
                return R.string.app_grammarf_desc;
            case 12:
                return R.string.app_grammaresf_desc;
            default:
                return 0;
        }
    }

    /**
     * Maps a four-letter code to an app index; for example, "GENF" gives 11. An unknown code gives
     * 0, which byOrdinal turns into null. A null code throws NullPointerException, because a
     * switch on a String dereferences it, and matching is case-sensitive.
     */
    public static int getIndexFromShortCode(String code) {
        switch (code) {
            case "GRSK":
                return GRAMMAR_SK.index;
            case "GRCZ":
                return GRAMMAR_CZ.index;
            case "GREN":
                return GRAMMAR_EN.index;
            case "GRDE":
                return GRAMMAR_DE.index;
            case "GRES":
                return GRAMMAR_ES.index;
            case "GRPL":
                return GRAMMAR_PL.index;
            case "GENF":
                return GRAMMAR_ENF.index;
            case "GESF":
                return GRAMMAR_ESF.index;
            case "GRNL":
                return GRAMMAR_NL.index;
            case "MATH":
                return MATH.index;
            case "CHEM":
                return CHEMISTRY.index;
            case "PHYS":
                return PHYSICS.index;
            default:
                return 0;
        }
    }
}
