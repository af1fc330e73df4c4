/*
 * Checks two BaseActivity features on a MainActivity. checkProductAndOpenCart returns true and
 * shows DialogBuy only for a product that is not owned. DialogCalc computes a sequence of key
 * presses.
 */
package com.zalladex.grammarlib.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.dialog.DialogCalc;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.config.ProdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What every screen has from BaseActivity: the lock of paid items, and the test screen's calculator. */
public class BaseActivityTest extends AppTest {

    @Test
    public void aPaidItemOpensTheCartAndAFreeOneDoesNot() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reset comes after setup, so a dialog shown by the main screen at start is not taken
        // for the cart. The empty code must then show none.
        ShadowDialog.reset();
        assertFalse(activity.checkProductAndOpenCart(""));
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(activity.checkProductAndOpenCart("pckg_1"));
        Dialog cart = ShadowDialog.getLatestDialog();
        assertTrue(cart instanceof DialogBuy);
        assertTrue(cart.isShowing());

        // After ITEM_PCKG_1 is stored as owned, the same "pckg_1" code returns false. The answer
        // depends on what is owned, not only on the code.
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        assertFalse(activity.checkProductAndOpenCart("pckg_1"));
    }

    @Test
    public void theCalculatorComputesWhatIsTyped() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogCalc calc = new DialogCalc();
        calc.show(activity.getSupportFragmentManager(), "calc");
        // Runs the pending show transaction at once, so getView is not null when the buttons are
        // looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        View view = calc.getView();
        for (int id : new int[]{R.id.ButtonCalc1, R.id.ButtonCalc2, R.id.ButtonCalcPlus, R.id.ButtonCalc3,
                R.id.ButtonCalcMultiply, R.id.ButtonCalc4, R.id.ButtonCalcEquals})
            view.findViewById(id).performClick();
        // The keys 1 2 + 3 × 4 = type 12 + 3 × 4. The expected 24 means 12 + 12: multiplication
        // goes first. Strict left-to-right order would give 15 × 4 = 60.
        assertEquals("24", ((TextView) view.findViewById(R.id.TextViewCalcResult)).getText().toString());
    }
}
