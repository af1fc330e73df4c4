/*
 * Shows the result screen after a placement test: onCreate reads the finished Test from the
 * launching intent's extras, asks the shared grading system for a grade from the error and
 * question counts, then buildView fills the grade image, result text, error and percentage line
 * and test duration. The grade must be set before buildView runs, because buildView reads it. The
 * Close button ends the screen with an animation, and a click within 500 ms of the previous one is
 * ignored.
 */
package com.zalladex.grammarlib.activity.placement;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Test;

public class PlacementTestFinishedActivity extends BaseActivity implements View.OnClickListener  {
    protected static final String TAG = "PlacementTestFinishedActivity";

    /** Cas kdy bylo poslednin kliknuto - jako prevence vicenasobneho kliknuti/takepeni */
    private long mLastClickTime = 0;

    private ImageView iEduard;
    private ImageView iGrade;
    private TextView tResult;
    private TextView tErrors;
    private TextView tDuration;

    private Test test;

    private Button bRunAgain;
    private Button bTestResult;
    private Button bClose;

    Grade grade;
    /**
     * Fetched once when the activity object is created and used only to turn the error count into
     * a Grade.
     */
    private GradingSystem gradingSystem = GradeManager.getGradingSystem();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.init();
        setContentView(R.layout.activity_placement_test_finished);

        Bundle extras = getIntent().getExtras();

        // A null result closes the screen before any view is built.
        test = (Test) BundleHelper.getSerializableSafe(extras, Constants.BUNDLE_OBJ_TEST);

        // finish() does not stop onCreate, so the return is needed to keep null test data out of
        // the grading and view code below.
        if (test == null) {
            finish();
            return;
        }

        grade = gradingSystem.getGrade(test.getUserTest().getErrorCount(), test.getUserTest().getQuestionCount());

        // show home and title
        getMyActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        // Counted every time onCreate gets past the null check, so a recreated activity counts
        // again.
        getPrefManager().addTestsLaunchedCount();
        buildView();
    }

    private void buildView() {
        tResult = (TextView) findViewById(R.id.TextViewTestResult);
        tResult.setTypeface(AppLib.typefaceLite);

        tErrors = (TextView) findViewById(R.id.TextViewTestErrors);
        tErrors.setTypeface(AppLib.typefaceLite);

        tDuration = (TextView) findViewById(R.id.TextViewTestDuration);
        tDuration.setTypeface(AppLib.typefaceLite);

        bClose = (Button) findViewById(R.id.ButtonClose);
        bClose.setOnClickListener(this);
        bClose.setTypeface(AppLib.typefaceBold);

        iGrade = (ImageView) findViewById(R.id.ImageGrade);
        // The image is picked with arguments GRADE_RESOURCE_ORIG and false, so every grade uses
        // the same image variant on this screen.
        iGrade.setImageResource(grade.getImgResource(Grade.GRADE_RESOURCE_ORIG, false));
        tResult.setText(grade.getTextResource());

        iEduard = (ImageView) findViewById(R.id.ImageEduard);

        // A resource id of zero or less leaves whatever image the layout defines.
        if (grade.getImgEduard() > 0)   iEduard.setImageResource(grade.getImgEduard());

        // The error count comes from the user's test, while the question count comes from the Test
        // itself.
        String errorsText = getString(R.string.t_test_result_errs_1) + " <b>" + String.valueOf(test.getUserTest().getErrorCount()) + "</b> " + getString(R.string.t_z) + " <b>" + String.valueOf(test.getQuestionCount())
                + "</b> " + getString(R.string.t_questions);

        // Integer division rounds the error share down, so the correct share rounds up; for
        // example, 3 errors of 7 questions gives 300 / 7 = 42 and 100 - 42 = 58%.
        // getQuestionCount() must be nonzero, since integer division by zero throws.
        int percentage = 100 - test.getUserTest().getErrorCount() * 100 / test.getQuestionCount();
        errorsText += "<br><b>(" + String.valueOf(percentage) + "% " + getString(R.string.correct) + ")</b>";

        // Html.fromHtml makes the <b> and <br> tags render as bold text and a line break.
        tErrors.setText(Html.fromHtml(errorsText));

        tDuration.setText(Html.fromHtml(getString(R.string.t_test_duration) + " <b>" + Helper.getTimeDurationAsString(test.getUserTest().getDuration(), "") + "</b>"));
    }


    /** Kliknuti na tlacitko */
    @Override
    public void onClick(View v) {
        // Debounce: a click within 500 ms of the last accepted one is dropped.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500L) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // The Close button is the only view registered with this listener.
        if (v.getId() == R.id.ButtonClose) {
           finishWithAnim();
        }
    }
}
