/*
 * Checks the rules that the other tests rely on. Lost points map to grades in each selectable
 * grading system, and a paid product stored in the older string format is still recognised. The
 * refresh button for an activation key appears only in a window around its expiry date. Each check
 * sets the stored preference first, then clears any cached manager, so the next call reads the new
 * value.
 */
package com.zalladex.grammarlib.config;

import android.content.Context;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.config.grade.EnumGrade1_6;
import com.zalladex.grammarlib.config.grade.EnumGrade6_1;
import com.zalladex.grammarlib.config.grade.EnumGradeA_E;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.model.ActivationKey;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of the foundation that the jobs rest on: grading, stored preference values, date rules. */
public class FoundationRulesTest extends AppTest {

    @Test
    public void theChosenGradingSystemTurnsLostPointsIntoGrades() {
        // getGrade takes lost points and total points. With 1 to 6 grading, 1 lost of 10 gives A,
        // 2 gives B, 8 gives E, 9 gives F, and losing all 10 has grade value 6.
        PrefManager.getInstance().setGradingSystem(GradeManager.GRADE_SYSTEM_NUMBERS_1_6_DE);
        GradingSystem de = GradeManager.getGradingSystem();
        assertEquals(EnumGrade1_6.A, de.getGrade(1, 10));
        assertEquals(EnumGrade1_6.B, de.getGrade(2, 10));
        assertEquals(EnumGrade1_6.E, de.getGrade(8, 10));
        assertEquals(EnumGrade1_6.F, de.getGrade(9, 10));
        assertEquals(6, de.getGrade(10, 10).getGradeValue());

        // The cached grading system is dropped before the preference changes, so the next
        // getGradingSystem() is built for the new choice.
        GradeManager.invalidate();
        PrefManager.getInstance().setGradingSystem(GradeManager.GRADE_SYSTEM_NUMBERS_6_1_CH);
        assertEquals(EnumGrade6_1.D, GradeManager.getGradingSystem().getGrade(6, 10));

        GradeManager.invalidate();
        PrefManager.getInstance().setGradingSystem(GradeManager.GRADE_SYSTEM_LETTERS_A_E_KR);
        assertEquals(EnumGradeA_E.E, GradeManager.getGradingSystem().getGrade(5, 10));
        // In the A to E system, losing nothing gives A and losing half of the points gives E.
        assertEquals(EnumGradeA_E.A, GradeManager.getGradingSystem().getGrade(0, 10));
    }

    @Test
    public void paidProductsStoredInTheLegacyEncodingStillCount() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stored value starts as a Java-serialized ArrayList of product ids.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(Arrays.asList(ProdManager.ITEM_PCKG_1)));
        }
        StringBuilder legacy = new StringBuilder();
        for (byte b : bytes.toByteArray())
            legacy.append((char) ('a' + ((b >> 4) & 0xF))).append((char) ('a' + (b & 0xF)));
        // The value is written straight to the preference file, bypassing PrefManager. commit()
        // writes at once, so the read that follows sees it.
        AppLib.getContext().getSharedPreferences(PrefManager.PREF_FILENAME, Context.MODE_PRIVATE).edit()
                .putString(PrefManager.KEY_PAID_PROD, legacy.toString()).commit();

        assertEquals(Arrays.asList(ProdManager.ITEM_PCKG_1), PrefManager.getInstance().getPaidProductSKUs());
        assertTrue(ProdManager.hasFullProduct());
    }

    @Test
    public void theKeyRefreshButtonShowsFromThirtyDaysBeforeExpiry() throws Exception {
        // A validTo of 0 never shows the button. Expiry 10 days ahead or 10 days past does, while
        // 60 days ahead or 400 days past does not.
        assertFalse(updateButtonShownForKeyValidTo(0));
        assertTrue(updateButtonShownForKeyValidTo(daysFromToday(10)));
        assertFalse(updateButtonShownForKeyValidTo(daysFromToday(60)));
        assertTrue(updateButtonShownForKeyValidTo(daysFromToday(-10)));
        assertFalse(updateButtonShownForKeyValidTo(daysFromToday(-400)));
    }

    private static boolean updateButtonShownForKeyValidTo(int validTo) throws Exception {
        PrefManager.getInstance().setActivationKey(new ActivationKey("SCHTESTKEY01", 1, 1, validTo, 0));
        // The static instance field is cleared, so getInstance() builds a new manager that reads
        // the key just stored.
        resetStatics(ActivationKeyManager.class, "instance", null);
        return ActivationKeyManager.getInstance().checkToShowUpdateProductButton();
    }

    private static int daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        // Formatting with yyyyMMdd gives an eight-digit number whose numeric order matches date
        // order, the form the key's validTo takes here.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
    }
}
