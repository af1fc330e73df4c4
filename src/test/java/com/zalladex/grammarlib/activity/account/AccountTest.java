/*
 * Walks the account flow against the local server. The login screen refuses a malformed email with
 * a toast and opens the new-account form only for a valid one. The form also refuses a malformed
 * email and sends nothing. With a valid email it registers, closes itself, and leaves a user GUID
 * and secret key in AppLib.
 */
package com.zalladex.grammarlib.activity.account;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account login and the new account form. */
public class AccountTest extends AppTest {

    @Test
    public void aNewAccountIsCreatedOnTheServerAndAnInvalidEmailIsRefused() throws Exception {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        type(login.findViewById(R.id.EditTextEmail), "pat@");
        userClick(login.findViewById(R.id.ButtonContinue));
        assertEquals(login.getString(R.string.msg_invalid_email_format), ShadowToast.getTextOfLatestToast());
        // Refusal starts no activity. A later getNextStartedActivity therefore returns the form
        // started by the valid email.
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login.findViewById(R.id.EditTextEmail), "pat@example.com");
        userClick(login.findViewById(R.id.ButtonContinue));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountNewActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric does not launch started activities, so the form is built from the captured
        // intent, keeping its extras.
        AccountNewActivity form = Robolectric.buildActivity(AccountNewActivity.class, next).setup().get();
        type(form.findViewById(R.id.EditTextEmail), "pat.example.com");
        type(form.findViewById(R.id.EditTextUsername), "patricia");
        type(form.findViewById(R.id.EditTextPassword), "secret1");
        userClick(form.findViewById(R.id.ButtonRegister));
        assertEquals(form.getString(R.string.msg_invalid_email_format), ShadowToast.getTextOfLatestToast());
        // no request: after a while there is still no account and the form stays
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(form.isFinishing());
        // A GUID that is still null shows that no account came back from the server.
        assertNull(AppLib.getUser_2().getUserGuid());

        type(form.findViewById(R.id.EditTextEmail), "pat@example.com");
        userClick(form.findViewById(R.id.ButtonRegister));
        // The form finishes only from the server reply's callback, so the looper is run until that
        // callback arrives.
        assertTrue(waitFor(form::isFinishing));
        assertEquals(form.getString(R.string.msg_account_created), ShadowToast.getTextOfLatestToast());
        assertNotNull(AppLib.getUser_2().getUserGuid());
        assertNotNull(AppLib.getUser_2().getSecretKey());
    }

    /**
     * Sets the text directly, without key events, so listeners react only to the text change.
     */
    private static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

}
