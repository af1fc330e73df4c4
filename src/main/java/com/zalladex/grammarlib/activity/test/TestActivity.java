/*
 * Opens a test screen. It reads the saved question delay and limits it, then hands the delay to
 * the base activity. It then takes the Test from the launching intent's extras and starts it.
 * startWhenReady checks both viewsLoaded and testPrepared, so the first question loads only when
 * both flags are true.
 */
package com.zalladex.grammarlib.activity.test;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.model.Test;

public class TestActivity extends TestBaseActivity implements View.OnClickListener {
    private final static int DEFAULT_ANIM_DELAY = 500;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        boolean setDefaultValue = false;
        int questionDelay = PrefManager.getInstance().getQuestionDelay();
        // Delays above 10000 ms are replaced. For example, a stored 15000 becomes 500, and true is
        // passed on as setDefaultValue.
        if (questionDelay > 10000) {
            questionDelay = DEFAULT_ANIM_DELAY;
            setDefaultValue = true;
        }
        super.onCreate(savedInstanceState, questionDelay, setDefaultValue);

        Bundle b = getIntent().getExtras();
        if (b == null) {
            LogManager.getInstance().log("Missing bundle in " + getClass().getSimpleName());
            finish();
            return;
        }

        Test test = (Test) BundleHelper.getSerializableSafe(b, Constants.BUNDLE_OBJ_TEST);
        String sender = b.getString("class");
        if (test == null) {
            // The sender name from the "class" extra is added to the report, or nothing if it is
            // absent. The screen then closes through finishWithAnim.
            FirebaseCrashlytics.getInstance().recordException(new Exception("Test is NULL! Calling activity: " + (sender == null ? "" : sender)));
            finishWithAnim();
            return;
        }   
        setTest(test);
        getTest().start();

        // This is set only after start(), so startWhenReady cannot load a question from a test
        // that has not started.
        testPrepared = true;
        startWhenReady();
    }

    @Override
    protected void startWhenReady() {
        if (viewsLoaded && testPrepared) {
            loadQuestion(false);
        }
    }

    @Override
    protected boolean answerHandler(boolean answerCorrect) {
        // Returns true for every answer, whether it is correct or not.
        return true;
    }
}
