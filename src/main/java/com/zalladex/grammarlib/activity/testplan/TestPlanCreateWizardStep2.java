/*
 * Sets the plan's end date, with the start fixed at today's midnight, and shows the plan length in
 * days as the picker changes. dateStart is set once in onCreateView and is read by getDuration,
 * the picker's minimum date and onNextClicked, so all of them use the same start. getDuration
 * counts whole days with both ends included, verifyStep rejects a result below 1, and
 * onNextClicked passes a copy of the start together with the duration to the activity.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Wizard step where the user picks until when the plan runs. The plan starts today; the start
 * and the number of days up to the end date (both included) go to the activity when moving on.
 */
public class TestPlanCreateWizardStep2 extends Fragment implements BlockingStep, Step {
    /** Days a new plan runs unless the user picks another end date. */
    private static final int DEFAULT_DURATION = 28;
    /**
     * One calendar day without any daylight-saving shift; getDuration divides by it and rounds.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private DatePicker datePickerEnd;
    private TextView tDuration;
    private Calendar dateStart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_testplan_create_wizard_step2, container, false);
        TextView tx = (TextView) view.findViewById(R.id.TextStepDesc);
        tx.setTypeface(AppLib.typefaceNormal);

        dateStart = Calendar.getInstance();
        // Clearing the time of day makes the start midnight, so differences from the start are
        // whole days apart from daylight-saving shifts.
        dateStart.set(Calendar.HOUR_OF_DAY, 0);
        dateStart.set(Calendar.MINUTE, 0);
        dateStart.set(Calendar.SECOND, 0);
        dateStart.set(Calendar.MILLISECOND, 0);

        // Dates are shown in the original locale kept by LangManager.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());
        tx = (TextView) view.findViewById(R.id.TextDateStart);
        tx.setTypeface(AppLib.typefaceLite);
        tx.setText(getString(R.string.t_testplan_wizard_date_start, dateFormat.format(dateStart.getTime())));

        tDuration = (TextView) view.findViewById(R.id.TextViewDuration);
        tDuration.setTypeface(AppLib.typefaceBold);

        // The end is a clone, so moving it does not change dateStart.
        Calendar dateEnd = (Calendar) dateStart.clone();
        // One day less than the duration because both ends count: 28 days ending 27 days after
        // today.
        dateEnd.add(Calendar.DAY_OF_MONTH, DEFAULT_DURATION - 1);
        datePickerEnd = (DatePicker) view.findViewById(R.id.DatePickerEnd);
        // The picker will not go before today, so a user cannot normally pick an end before the
        // start.
        datePickerEnd.setMinDate(dateStart.getTimeInMillis());
        // Each change in the picker shows the new duration at once.
        datePickerEnd.init(dateEnd.get(Calendar.YEAR), dateEnd.get(Calendar.MONTH), dateEnd.get(Calendar.DAY_OF_MONTH),
                (picker, year, month, day) -> showDuration());
        showDuration();

        return view;
    }

    /**
     * Days from the start to the picked end date, both included (start today, end tomorrow = 2).
     */
    private int getDuration() {
        // The clone carries the start's midnight time, so only the date differs. Example: an end
        // 27 days on, with one hour lost to daylight saving, gives 26.96 days, which rounds to 27,
        // plus 1 makes 28.
        Calendar dateEnd = (Calendar) dateStart.clone();
        dateEnd.set(datePickerEnd.getYear(), datePickerEnd.getMonth(), datePickerEnd.getDayOfMonth());
        // rounded, so a daylight-saving hour does not cut a day off
        return (int) Math.round((dateEnd.getTimeInMillis() - dateStart.getTimeInMillis()) / (double) DAY_MILLIS) + 1;
    }

    private void showDuration() {
        int duration = getDuration();
        // The quantity picks the plural form, and the same number fills the text.
        tDuration.setText(getResources().getQuantityString(R.plurals.t_testplan_wizard_days, duration, duration));
    }

    @Override
    public void onSelected() {
    }

    @Override
    public VerificationError verifyStep() {
        // Covers an end date before the start, which would give 0 or less.
        if (getDuration() < 1) {
            return new VerificationError(getString(R.string.msg_test_plan_end_before_start));
        }
        return null;
    }

    @Override
    public void onError(VerificationError error) {
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        TestPlanCreateWizardActivity activity = (TestPlanCreateWizardActivity) getActivity();
        // The activity gets its own copy, so later changes to either calendar do not affect the
        // other.
        activity.setDataDateStart((Calendar) dateStart.clone());
        activity.setDataDuration(getDuration());
        callback.goToNextStep();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
    }
}
