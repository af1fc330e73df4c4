/*
 * Keeps the table of grading systems, keyed by their id constants, and decides which one the app
 * uses. The static block fills the table once when the class loads; getGradingSystem then resolves
 * an id on first call and caches the chosen system in static fields until invalidate clears them.
 * The id comes from the stored preference, else the app-wide default, else from the current
 * language refined by the original locale's country. Whether results are shown as grades or stars
 * is a separate setting read and written straight through the preference store.
 */
package com.zalladex.grammarlib.config.grade;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;

import java.util.LinkedHashMap;

import org.apache.commons.lang.math.IntRange;

public class GradeManager {
    /**
     * Obtained once at class load; setGradeSystem asks PrefManager.getInstance() again instead of
     * using this field.
     */
    private static PrefManager prefManager = PrefManager.getInstance();

    /**
     * Values for setGradingMethod; they are stored as given, without a range check.
     */
    public static final int GRADING_METHOD_GRADES = 1;
    public static final int GRADING_METHOD_STARS = 2;

    // Grading systems
    public static final int GRADE_SYSTEM_NUMBERS_1_5_CZ = 1;
    /**
     * These ids are the keys of gradingSystems and the values kept in preferences, so renumbering
     * one makes a previously saved choice resolve to a different system or to none; CA is 5 and PL
     * is 4, out of declaration order.
     */
    public static final int GRADE_SYSTEM_NUMBERS_1_6_DE = 2;
    public static final int GRADE_SYSTEM_LETTERS_A_F_US = 3;
    public static final int GRADE_SYSTEM_LETTERS_A_F_CA = 5;
    public static final int GRADE_SYSTEM_NUMBERS_5_1_PL = 4;
    public static final int GRADE_SYSTEM_NUMBERS_10_1_NL = 6;
    public static final int GRADE_SYSTEM_NUMBERS_10_1_ES = 7;
    public static final int GRADE_SYSTEM_NUMBERS_10_1_BR = 8;
    public static final int GRADE_SYSTEM_NUMBERS_5_1_JP = 9;
    public static final int GRADE_SYSTEM_NUMBERS_9_1_UK = 10;
    public static final int GRADE_SYSTEM_NUMBERS_20_0_FR = 11;
    public static final int GRADE_SYSTEM_LETTERS_A_E_KR = 12;
    public static final int GRADE_SYSTEM_NUMBERS_6_1_CH = 13;
    public static final int GRADE_SYSTEM_NUMBERS_1_5_AT = 14;
    public static final int GRADE_SYSTEM_LETTERS_A_E_AU = 15;


    /**
     * Id last resolved; zero means unresolved, and invalidate resets it to zero.
     */
    private static int gradeSystemId = 0;
    /**
     * Cached result of setGradeSystem; it stays null if the resolved id has no entry, so every
     * later getGradingSystem call repeats the whole resolution.
     */
    private static GradingSystem gradingSystem;
    /**
     * Insertion-ordered, so iteration follows the order of the static block (CZ, DE, US, CA, PL
     * and so on), not id order.
     */
    private static LinkedHashMap<Integer, GradingSystem> gradingSystems = new LinkedHashMap<>();

    /**
     * Lazy accessor: resolves on first use and after invalidate, and returns null when the
     * resolved id is not a key of gradingSystems.
     */
    public static GradingSystem getGradingSystem() {
        if (gradingSystem == null) {
            setGradeSystem();
        }
        return gradingSystem;
    }

    /**
     * A stored preference greater than zero wins outright; only when none is stored does the
     * fallback chain run, and this method does not write its result back to preferences.
     */
    private static void setGradeSystem() {
        gradeSystemId = PrefManager.getInstance().getGradingSystem();
        if (gradeSystemId <= 0) {
			// A positive app-wide default replaces the locale guess entirely, so the country
			// switch below is skipped as well.
			if (AppLib.DEFAULT_GRADING_SYSTEM > 0) {
				gradeSystemId = AppLib.DEFAULT_GRADING_SYSTEM;
			} else {
				// Switching on a String needs a non-null language, since a null one throws
				// NullPointerException; any language not listed, including English, gets the US
				// letter scale.
				switch (LangManager.getInstance().getCurrentLanguage()) {
					case "cs":
					case "sk":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_1_5_CZ;
						break;
					case "de":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_1_6_DE;
						break;
					case "pl":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_5_1_PL;
						break;
					case "nl":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_10_1_NL;
						break;
					case "es":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_10_1_ES;
						break;
					case "pt":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_10_1_BR;
						break;
					case "ja":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_5_1_JP;
						break;
					case "fr":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_20_0_FR;
						break;
					case "ko":
						gradeSystemId = GRADE_SYSTEM_LETTERS_A_E_KR;
						break;
					default:
						gradeSystemId = GRADE_SYSTEM_LETTERS_A_F_US;
						break;
				}

				// The original locale's country overrides the language choice, e.g. language de
				// with country AT first picks 2 and ends at 14, and language fr with country CA
				// ends at 5; a country not listed leaves the language choice as it is.
				switch (LangManager.getOriginalLocale().getCountry()) {
					case "AT":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_1_5_AT;
						break;
					case "FR":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_20_0_FR;
						break;
					case "ES":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_10_1_ES;
						break;
					case "BR":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_10_1_BR;
						break;
					case "GB":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_9_1_UK;
						break;
					case "JP":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_5_1_JP;
						break;
					case "KR":
						gradeSystemId = GRADE_SYSTEM_LETTERS_A_E_KR;
						break;
					case "CH":
						gradeSystemId = GRADE_SYSTEM_NUMBERS_6_1_CH;
						break;
					case "CA":
						gradeSystemId = GRADE_SYSTEM_LETTERS_A_F_CA;
						break;
					case "AU":
						gradeSystemId = GRADE_SYSTEM_LETTERS_A_E_AU;
						break;
				}
			}
		}

        // An id with no entry, such as an unknown stored preference, gives null here, which
        // getGradingSystem passes on to its callers.
        gradingSystem = gradingSystems.get(gradeSystemId);
    }

    /**
     * Clears the cached grading system so it is resolved again on next access
     */
    public static void invalidate() {
        // Only the cache is cleared; a changed preference, language or country takes effect on the
        // next getGradingSystem call.
        gradeSystemId = 0;
        gradingSystem = null;
    }

    /**
     * Returns the shared map itself, so a caller that modifies it changes the registry
     * setGradeSystem reads.
     */
    public static LinkedHashMap<Integer, GradingSystem> getGradingSystems() {
        return gradingSystems;
    }

    static {

        // 1 CZ
        LinkedHashMap<Grade, IntRange> gs1 = new LinkedHashMap<>();
        // IntRange orders its two arguments itself, so each band is written high to low and
        // includes both ends; the bands go in best first, cover 0 to 100 without gaps or overlap,
        // and that order is what GradingSystem.getGrade and getGradeByIndex walk, e.g. a score of
        // 85 here falls in B.
        gs1.put(EnumGrade1_5.A, new IntRange(100, 86));
        gs1.put(EnumGrade1_5.B, new IntRange(85, 70));
        gs1.put(EnumGrade1_5.C, new IntRange(69, 50));
        gs1.put(EnumGrade1_5.D, new IntRange(49, 40));
        gs1.put(EnumGrade1_5.F, new IntRange(39, 0));

        // Each map key is the id given to the GradingSystem, because setGradeSystem looks systems
        // up by that constant.
        gradingSystems.put(GRADE_SYSTEM_NUMBERS_1_5_CZ, new GradingSystem(GRADE_SYSTEM_NUMBERS_1_5_CZ, gs1, R.string.grading_system_name_1_5_CZ));

        // 2 DE
        LinkedHashMap<Grade, IntRange> gs2 = new LinkedHashMap<>();
        // Six bands, so getGradesCount gives 6 for this system where CZ gives 5.
        gs2.put(EnumGrade1_6.A, new IntRange(100, 90));
        gs2.put(EnumGrade1_6.B, new IntRange(89, 75));
        gs2.put(EnumGrade1_6.C, new IntRange(74, 60));
        gs2.put(EnumGrade1_6.D, new IntRange(59, 45));
        gs2.put(EnumGrade1_6.E, new IntRange(44, 20));
        gs2.put(EnumGrade1_6.F, new IntRange(19, 0));

        gradingSystems.put(GRADE_SYSTEM_NUMBERS_1_6_DE, new GradingSystem(GRADE_SYSTEM_NUMBERS_1_6_DE, gs2, R.string.grading_system_name_1_6_DE));

        // 3 US
        LinkedHashMap<Grade, IntRange> gs3 = new LinkedHashMap<>();
        // US and CA share the EnumGradeA_F keys but cut at different scores, e.g. 85 is B here and
        // A in the CA table below.
        gs3.put(EnumGradeA_F.A, new IntRange(100, 90));
        gs3.put(EnumGradeA_F.B, new IntRange(89, 80));
        gs3.put(EnumGradeA_F.C, new IntRange(79, 70));
        gs3.put(EnumGradeA_F.D, new IntRange(69, 60));
        gs3.put(EnumGradeA_F.F, new IntRange(59, 0));

        gradingSystems.put(GRADE_SYSTEM_LETTERS_A_F_US, new GradingSystem(GRADE_SYSTEM_LETTERS_A_F_US, gs3, R.string.grading_system_name_A_F_US));

        // 5 CA
        LinkedHashMap<Grade, IntRange> gs5 = new LinkedHashMap<>();
        gs5.put(EnumGradeA_F.A, new IntRange(100, 85));
        gs5.put(EnumGradeA_F.B, new IntRange(84, 71));
        gs5.put(EnumGradeA_F.C, new IntRange(70, 60));
        gs5.put(EnumGradeA_F.D, new IntRange(59, 49));
        gs5.put(EnumGradeA_F.F, new IntRange(48, 0));

        gradingSystems.put(GRADE_SYSTEM_LETTERS_A_F_CA, new GradingSystem(GRADE_SYSTEM_LETTERS_A_F_CA, gs5, R.string.grading_system_name_A_F_CA));

        // 4 PL
        LinkedHashMap<Grade, IntRange> gs4 = new LinkedHashMap<>();
        // PL and JP reuse EnumGrade5_1 with different cutoffs: 30 is F here but D in JP, whose D
        // band runs from 49 to 30.
        gs4.put(EnumGrade5_1.A, new IntRange(100, 91));
        gs4.put(EnumGrade5_1.B, new IntRange(90, 75));
        gs4.put(EnumGrade5_1.C, new IntRange(74, 50));
        gs4.put(EnumGrade5_1.D, new IntRange(49, 35));
        gs4.put(EnumGrade5_1.F, new IntRange(34, 0));

        gradingSystems.put(GRADE_SYSTEM_NUMBERS_5_1_PL, new GradingSystem(GRADE_SYSTEM_NUMBERS_5_1_PL, gs4, R.string.grading_system_name_5_1_PL));

        // 6 NL
        LinkedHashMap<Grade, IntRange> gs6 = new LinkedHashMap<>();
        // Mostly eleven-point bands with a six-point top and bottom band, so 50 is still F while
        // 49 is already G.
        gs6.put(EnumGrade10_1.A, new IntRange(100, 95));
        gs6.put(EnumGrade10_1.B, new IntRange(94, 84));
        gs6.put(EnumGrade10_1.C, new IntRange(83, 73));
        gs6.put(EnumGrade10_1.D, new IntRange(72, 62));
        gs6.put(EnumGrade10_1.F, new IntRange(61, 50));
        gs6.put(EnumGrade10_1.G, new IntRange(49, 39));
        gs6.put(EnumGrade10_1.H, new IntRange(38, 28));
        gs6.put(EnumGrade10_1.I, new IntRange(27, 17));
        gs6.put(EnumGrade10_1.J, new IntRange(16, 6));
        gs6.put(EnumGrade10_1.K, new IntRange(5, 0));

        gradingSystems.put(GRADE_SYSTEM_NUMBERS_10_1_NL, new GradingSystem(GRADE_SYSTEM_NUMBERS_10_1_NL, gs6, R.string.grading_system_name_10_1_NL));

        // 7 ES
        LinkedHashMap<Grade, IntRange> gs7 = new LinkedHashMap<>();
        // After a five-point top band the steps are ten points wide down to K at 19 and below,
        // e.g. 75 gives D.
        gs7.put(EnumGrade10_1.A, new IntRange(100, 95));
        gs7.put(EnumGrade10_1.B, new IntRange(94, 90));
        gs7.put(EnumGrade10_1.C, new IntRange(89, 80));
        gs7.put(EnumGrade10_1.D, new IntRange(79, 70));
        gs7.put(EnumGrade10_1.F, new IntRange(69, 60));
        gs7.put(EnumGrade10_1.G, new IntRange(59, 50));
        gs7.put(EnumGrade10_1.H, new IntRange(49, 40));
        gs7.put(EnumGrade10_1.I, new IntRange(39, 30));
        gs7.put(EnumGrade10_1.J, new IntRange(29, 20));
        gs7.put(EnumGrade10_1.K, new IntRange(19, 0));

        gradingSystems.put(GRADE_SYSTEM_NUMBERS_10_1_ES, new GradingSystem(GRADE_SYSTEM_NUMBERS_10_1_ES, gs7, R.string.grading_system_name_10_1_ES));

        // 8 BR
        LinkedHashMap<Grade, IntRange> gs8 = new LinkedHashMap<>();
        // Same bands as the ES table; only the id and the name resource differ.
        gs8.put(EnumGrade10_1.A, new IntRange(100, 95));
        gs8.put(EnumGrade10_1.B, new IntRange(94, 90));
        gs8.put(EnumGrade10_1.C, new IntRange(89, 80));
        gs8.put(EnumGrade10_1.D, new IntRange(79, 70));
        gs8.put(EnumGrade10_1.F, new IntRange(69, 60));
        gs8.put(EnumGrade10_1.G, new IntRange(59, 50));
        gs8.put(EnumGrade10_1.H, new IntRange(49, 40));
        gs8.put(EnumGrade10_1.I, new IntRange(39, 30));
        gs8.put(EnumGrade10_1.J, new IntRange(29, 20));
        gs8.put(EnumGrade10_1.K, new IntRange(19, 0));

        gradingSystems.put(GRADE_SYSTEM_NUMBERS_10_1_BR, new GradingSystem(GRADE_SYSTEM_NUMBERS_10_1_BR, gs8, R.string.grading_system_name_10_1_BR));

        // 9 JP
        LinkedHashMap<Grade, IntRange> gs9 = new LinkedHashMap<>();
        gs9.put(EnumGrade5_1.A, new IntRange(100, 90));
        gs9.put(EnumGrade5_1.B, new IntRange(89, 75));
        gs9.put(EnumGrade5_1.C, new IntRange(74, 50));
        gs9.put(EnumGrade5_1.D, new IntRange(49, 30));
        gs9.put(EnumGrade5_1.F, new IntRange(29, 0));

        gradingSystems.put(GRADE_SYSTEM_NUMBERS_5_1_JP, new GradingSystem(GRADE_SYSTEM_NUMBERS_5_1_JP, gs9, R.string.grading_system_name_5_1_JP));

        // 10 UK
        LinkedHashMap<Grade, IntRange> gs10 = new LinkedHashMap<>();
        gs10.put(EnumGrade9_1.A, new IntRange(100, 90));
        gs10.put(EnumGrade9_1.B, new IntRange(89, 80));
        gs10.put(EnumGrade9_1.C, new IntRange(79, 70));
        gs10.put(EnumGrade9_1.D, new IntRange(69, 60));
        gs10.put(EnumGrade9_1.E, new IntRange(59, 50));
        gs10.put(EnumGrade9_1.F, new IntRange(49, 40));
        gs10.put(EnumGrade9_1.G, new IntRange(39, 30));
        gs10.put(EnumGrade9_1.H, new IntRange(29, 20));
        gs10.put(EnumGrade9_1.I, new IntRange(19, 0));

        gradingSystems.put(GRADE_SYSTEM_NUMBERS_9_1_UK, new GradingSystem(GRADE_SYSTEM_NUMBERS_9_1_UK, gs10, R.string.grading_system_name_9_1_UK));

        // 11 FR
        LinkedHashMap<Grade, IntRange> gs11 = new LinkedHashMap<>();
        // Twenty-one bands with V0 first: five-point bands centred on multiples of five and
        // three-point end bands, e.g. 85 falls in 87 to 83 and gives V3, while 1 gives V20.
        gs11.put(EnumGrade20_0.V0, new IntRange(100, 98 ));
        gs11.put(EnumGrade20_0.V1, new IntRange(97, 93 ));
        gs11.put(EnumGrade20_0.V2, new IntRange(92, 88 ));
        gs11.put(EnumGrade20_0.V3, new IntRange(87, 83 ));
        gs11.put(EnumGrade20_0.V4, new IntRange(82, 78 ));
        gs11.put(EnumGrade20_0.V5, new IntRange(77, 73 ));
        gs11.put(EnumGrade20_0.V6, new IntRange(72, 68 ));
        gs11.put(EnumGrade20_0.V7, new IntRange(67, 63));
        gs11.put(EnumGrade20_0.V8, new IntRange(62, 58));
        gs11.put(EnumGrade20_0.V9, new IntRange(57, 53));
        gs11.put(EnumGrade20_0.V10, new IntRange(52, 48));
        gs11.put(EnumGrade20_0.V11, new IntRange(47, 43));
        gs11.put(EnumGrade20_0.V12, new IntRange(42, 38));
        gs11.put(EnumGrade20_0.V13, new IntRange(37, 33));
        gs11.put(EnumGrade20_0.V14, new IntRange(32, 28));
        gs11.put(EnumGrade20_0.V15, new IntRange(27, 23));
        gs11.put(EnumGrade20_0.V16, new IntRange(22, 18));
        gs11.put(EnumGrade20_0.V17, new IntRange(17, 13));
        gs11.put(EnumGrade20_0.V18, new IntRange(12, 8));
        gs11.put(EnumGrade20_0.V19, new IntRange(7, 3));
        gs11.put(EnumGrade20_0.V20, new IntRange(2, 0));

        gradingSystems.put(GRADE_SYSTEM_NUMBERS_20_0_FR, new GradingSystem(GRADE_SYSTEM_NUMBERS_20_0_FR, gs11, R.string.grading_system_name_20_0_FR));

        // 12 KR
        LinkedHashMap<Grade, IntRange> gs12 = new LinkedHashMap<>();
        // KR and AU reuse EnumGradeA_E; here 59 or below is E, whereas AU's E covers only 24 to 0.
        gs12.put(EnumGradeA_E.A, new IntRange(100, 90));
        gs12.put(EnumGradeA_E.B, new IntRange(89, 80));
        gs12.put(EnumGradeA_E.C, new IntRange(79, 70));
        gs12.put(EnumGradeA_E.D, new IntRange(69, 60));
        gs12.put(EnumGradeA_E.E, new IntRange(59, 0));

        gradingSystems.put(GRADE_SYSTEM_LETTERS_A_E_KR, new GradingSystem(GRADE_SYSTEM_LETTERS_A_E_KR, gs12, R.string.grading_system_name_A_E_KR));

        // 13 CH
        LinkedHashMap<Grade, IntRange> gs13 = new LinkedHashMap<>();
        // Six bands as in DE but with other cutoffs: 40 is D here, while DE gives E.
        gs13.put(EnumGrade6_1.A, new IntRange(100, 90));
        gs13.put(EnumGrade6_1.B, new IntRange(89, 75));
        gs13.put(EnumGrade6_1.C, new IntRange(74, 60));
        gs13.put(EnumGrade6_1.D, new IntRange(59, 40));
        gs13.put(EnumGrade6_1.E, new IntRange(39, 20));
        gs13.put(EnumGrade6_1.F, new IntRange(19, 0));

        gradingSystems.put(GRADE_SYSTEM_NUMBERS_6_1_CH, new GradingSystem(GRADE_SYSTEM_NUMBERS_6_1_CH, gs13, R.string.grading_system_name_6_1_CH));

        // 14 AT
        LinkedHashMap<Grade, IntRange> gs14 = new LinkedHashMap<>();
        // AT reuses EnumGrade1_5 from CZ with other cutoffs, e.g. 85 is B in both, but 45 is D in
        // CZ and F here.
        gs14.put(EnumGrade1_5.A, new IntRange(100, 90));
        gs14.put(EnumGrade1_5.B, new IntRange(89, 80));
        gs14.put(EnumGrade1_5.C, new IntRange(79, 64));
        gs14.put(EnumGrade1_5.D, new IntRange(63, 50));
        gs14.put(EnumGrade1_5.F, new IntRange(49, 0));

        gradingSystems.put(GRADE_SYSTEM_NUMBERS_1_5_AT, new GradingSystem(GRADE_SYSTEM_NUMBERS_1_5_AT, gs14, R.string.grading_system_name_1_5_AT));

        // 15 AU
        LinkedHashMap<Grade, IntRange> gs15 = new LinkedHashMap<>();
        gs15.put(EnumGradeA_E.A, new IntRange(100, 85));
        gs15.put(EnumGradeA_E.B, new IntRange(84, 70));
        gs15.put(EnumGradeA_E.C, new IntRange(69, 50));
        gs15.put(EnumGradeA_E.D, new IntRange(49, 25));
        gs15.put(EnumGradeA_E.E, new IntRange(24, 0));

        gradingSystems.put(GRADE_SYSTEM_LETTERS_A_E_AU, new GradingSystem(GRADE_SYSTEM_LETTERS_A_E_AU, gs15, R.string.grading_system_name_A_E_AU));
    }

    /**
     * Writes straight through to preferences; the cached grading system is not touched.
     */
    public static void setGradingMethod(int method) {
        prefManager.setGradingMethod(method);
    }

    /**
     * Read from preferences on every call rather than cached like the grading system.
     */
    public static int getGradingMethod() {
        return prefManager.getGradingMethod();
    }


}
