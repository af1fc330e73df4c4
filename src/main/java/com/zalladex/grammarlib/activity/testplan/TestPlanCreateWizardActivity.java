/*
 * Runs the multi-step wizard that creates a study plan. Each step fragment stores its answer here
 * through the setData setters, and onCompleted copies all of them into a new ACTIVE TestPlan.
 * Every setter must have been called before completion; a null start date, for example, fails when
 * it is dereferenced. The plan is created on a background thread while a progress overlay is
 * shown. Then, on the main thread, the overlay is hidden, the notification alarm is set and the
 * activity finishes with RESULT_OK.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationEventReceiver;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.TestPlan;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestPlanCreateWizardActivity extends BaseActivity implements StepperLayout.StepperListener {

    private StepperLayout mStepperLayout;
    private String dataPlanName;
    private Calendar dataDateStart;
    private List<EnumDayOfWeek> dataLearningDays;
    private int dataDuration;
    private EnumStudyStrategy dataStrategy;
    private List<QuestionSet> dataQuestionSetList;
    /**
     * Overlay shown for the whole time the plan is being written.
     */
    private RelativeLayout progressBarHolder;
    private TextView tProgressBarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        initInapp(false);
        setContentView(R.layout.activity_testplan_create_wizard);

        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        mStepperLayout = (StepperLayout) findViewById(R.id.StepperLayout);
        // The adapter gets this activity so the step fragments can call the setters below.
        mStepperLayout.setAdapter(new TestPlanCreateWizardAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);

        progressBarHolder = (RelativeLayout) findViewById(R.id.ProgressBarHolder);
        tProgressBarText = (TextView) findViewById(R.id.ProgressBarText);
        tProgressBarText.setTypeface(AppLib.typefaceBold);
        tProgressBarText.setText(getString(R.string.t_please_wait) + "\n" + getString(R.string.t_plan_being_created));
    }

    @Override
    public void onStepSelected(int newStepPosition) {
    }

    @Override
    public void onCompleted(View completeButton) {
        TestPlan plan = new TestPlan();
        plan.setName(dataPlanName);
        plan.setStatus(EnumTestPlanStatus.ACTIVE);
        // The start date is stored in whole seconds; for example, 90,500 ms becomes 90, because
        // integer division drops the remainder.
        plan.setDateStart(dataDateStart.getTimeInMillis() / 1000);
        plan.setWeekDays(dataLearningDays);
        plan.setLearningDaysCount(dataDuration);
        plan.setStrategy(dataStrategy);
        plan.setQuestionSets(dataQuestionSetList);

        createPlan(plan);
    }

    private void createPlan(TestPlan plan) {
        progressBarHolder.setVisibility(View.VISIBLE);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The handler is bound to the main looper so the completion work can update views, which
        // the executor thread cannot do.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            //putting here the task with DB access and heavy lifting takes place
            plan.create();

            handler.post(() -> {
                //putting here the UI related stuff
                progressBarHolder.setVisibility(View.GONE);

                // The alarm is set only after create has returned, so it is configured after the
                // new plan is stored.
                NotificationEventReceiver.setupAlarm(AppLib.getContext());

                // Tells the calling screen that a plan was created.
                setResult(RESULT_OK);
                finishWithAnim();
            });
        });
    }

    @Override
    public void onError(VerificationError verificationError) {
        // The step's verification message, such as the one for no selected weekday, is shown as a
        // short toast.
        ToastHandler.showToast(this, verificationError.getErrorMessage(), Toast.LENGTH_SHORT);
    }

    @Override
    public void onReturn() {
        // Leaving from the first step finishes without setting a result.
        finish();
    }

    public void setDataQuestionSetList(List<QuestionSet> dataQuestionSetList) {
        this.dataQuestionSetList = dataQuestionSetList;
    }

    public void setDataDateStart(Calendar dataDateStart) {
        this.dataDateStart = dataDateStart;
    }

    public void setDataLearningDays(List<EnumDayOfWeek> dataLearningDays) {
        this.dataLearningDays = dataLearningDays;
    }

    public void setDataDuration(int dataDuration) {
        this.dataDuration = dataDuration;
    }

    public void setDataStrategy(EnumStudyStrategy dataStrategy) {
        this.dataStrategy = dataStrategy;
    }

    public void setDataPlanName(String dataPlanName) {
        this.dataPlanName = dataPlanName;
    }
}
