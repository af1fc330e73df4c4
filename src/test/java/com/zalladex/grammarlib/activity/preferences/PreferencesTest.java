/*
 * Works the settings screen the way a user does: each preference is clicked, its dialog fragment
 * is found by tag after the main looper has run, and its views are filled and clicked directly.
 * The first test stores a perfect result and checks that its grade icon changes from a letter to a
 * star once the grading method is switched. The second shows that a key the server refuses and a
 * key too short to send both leave everything locked. The third stores a key, makes it the
 * settings password, and checks that the menu then opens the settings only for that exact key.
 */
package com.zalladex.grammarlib.activity.preferences;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.model.ActivationKey;
import com.zalladex.grammarlib.model.TestFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.zalladex.grammarlib.activity.quest.DailyQuestTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: the grading method, the activation key and the settings password. (The
 * language entry is not tested: this app, GRAMMAR_EN, offers one language, so the screen removes it.)
 */
public class PreferencesTest extends AppTest {

    @Test
    public void choosingStarsInTheSettingsShowsAResultAsAStar() throws Exception {
        // Ten of ten are right, so the result should show the top letter grade.
        answer(new TestFactory(EnumTestType.EXAM).createTest(
                ContentLoader.getQuestionCategoryDescriptor().get(0), Arrays.asList("art1"), 10, false), 10);
        assertEquals(R.drawable.grade_a, resultGrade());

        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // performClick only schedules the dialog; dialogView runs the looper before looking it up.
        settings(settings).findPreference("app_grading_method").performClick();
        View dialog = dialogView(settings, "tag_dialog_grading_method");
        userClick(dialog.findViewById(R.id.RadioStars));
        userClick(dialog.findViewById(R.id.ButtonClose));

        // The same stored result now shows the star drawable, so the grading method is read when
        // the result screen is built.
        assertEquals(R.drawable.star_a, resultGrade());
    }

    @Test
    public void aKeyTheServerRefusesUnlocksNothingAndAShortKeyIsNotSent() throws Exception {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        settings(settings).findPreference("pref_activation_key").performClick();
        View dialog = dialogView(settings, "tag_dialog_activation_key");
        // With no key stored, the dialog starts on the no-key panel, and the enter button swaps in
        // the entry panel.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ContNoKey).getVisibility());
        userClick(dialog.findViewById(R.id.ButtonEnterKey));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ContKeyEntry).getVisibility());

        TextView error = dialog.findViewById(R.id.TextKeyErrorMsg);
        type(dialog, R.id.EditTextActivationKey, "SCH0123456789");
        userClick(dialog.findViewById(R.id.ButtonActivateKey));
        String refused = settings.getString(R.string.key_not_dound);
        // The server's refusal arrives asynchronously, so the test polls until the message shows
        // the not-found text.
        assertTrue(waitFor(() -> refused.contentEquals(error.getText())));
        assertNull(ActivationKeyManager.getInstance().getActivationKey());
        assertNull(PrefManager.getInstance().getActivationKey());
        // After a refusal, neither the key manager, the preferences nor the products hold
        // anything.
        assertFalse(ProdManager.hasFullProduct());

        type(dialog, R.id.EditTextActivationKey, "SCH01");
        userClick(dialog.findViewById(R.id.ButtonActivateKey));
        String invalid = settings.getString(R.string.key_status_invalid);
        // The short key is rejected at once, without waiting for anything.
        assertEquals(invalid, error.getText().toString());
        // a request would bring the server's refusal back into the message
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(invalid, error.getText().toString());

        userClick(dialog.findViewById(R.id.ButtonClose));
        // The preference title still invites entering a key, because none was stored.
        assertEquals(settings.getString(R.string.b_enter_activation_key),
                settings(settings).findPreference("pref_activation_key").getTitle().toString());
    }

    @Test
    public void theStoredKeyAsSettingsPasswordLetsOnlyItselfIn() {
        // Stored straight into the preferences, without going through activation.
        PrefManager.getInstance().setActivationKey(new ActivationKey("SCH0123456789", 256, 30, 0, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no password set, the settings menu item starts the settings at once.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), open.getComponent().getClassName());

        // the key dialog of the settings offers the key as settings password
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, open).setup().get();
        settings(settings).findPreference("pref_activation_key").performClick();
        View keyDialog = dialogView(settings, "tag_dialog_activation_key");
        // The stored key is shown masked, with only its first two and last two characters visible.
        assertEquals("SC*******89", ((TextView) keyDialog.findViewById(R.id.TextCurrentKey)).getText().toString());
        userClick(keyDialog.findViewById(R.id.ChckUseAsPassword));
        userClick(keyDialog.findViewById(R.id.ButtonClose));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Now that the key is the password, the menu opens the password dialog instead of starting
        // the settings.
        assertNull(shadowOf(main).getNextStartedActivity());
        View dialog = dialogView(main, "tag_dialog_enter_password");
        type(dialog, R.id.EditTextPassword, "SCH0000000000");
        userClick(dialog.findViewById(R.id.ButtonOK));
        // A wrong password keeps the dialog open with the error message and starts nothing.
        assertEquals(main.getString(R.string.t_incorrect_password),
                ((TextView) dialog.findViewById(R.id.TextViewMessage)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        type(dialog, R.id.EditTextPassword, "SCH0123456789");
        userClick(dialog.findViewById(R.id.ButtonOK));
        assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // a key put in by hand is only a password here: it was not activated, nothing is unlocked
        assertFalse(ProdManager.hasFullProduct());
    }

    /** The grade the result screen of the last finished test shows. */
    private static int resultGrade() {
        // Loads the stored tests and passes the first one's id, which the result screen reads from
        // its intent.
        Intent intent = new Intent().putExtra(Constants.BUNDLE_TEST_ID, new UserTestDAO().loadAll(0).get(0).getTestId());
        ResultsDetailActivity results = Robolectric.buildActivity(ResultsDetailActivity.class, intent).setup().get();
        // Compares the resource id the drawable was created from, so the assertion checks which
        // icon was chosen, not how it looks.
        return shadowOf(((ImageView) results.findViewById(R.id.ImageGrade)).getDrawable()).getCreatedFromResId();
    }

    private static PreferencesActivity.SettingsFragment settings(PreferencesActivity activity) {
        return (PreferencesActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Idles the looper first so a pending fragment transaction has committed. The dialog must
     * exist and be showing, otherwise the lookup throws or the assertion fails.
     */
    private static View dialogView(FragmentActivity activity, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    /**
     * Replaces the field's whole text, so a second call overwrites the earlier entry.
     */
    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }


    /**
     * Runs every task queued on the main looper, such as dialog transactions and posted responses.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
