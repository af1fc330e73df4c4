/*
 * Third wizard step, where the user picks the weekdays to study on, with one checkbox for each day
 * from Monday to Sunday. Toggling a box changes its text color and typeface so selected days stand
 * out. The stepper calls verifyStep before moving on, which blocks the step until at least one day
 * is checked. onNextClicked then collects the checked days in weekday order and stores them in the
 * hosting TestPlanCreateWizardActivity before advancing.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.lib.Helper;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.List;

/**
 * As a BlockingStep, this step controls when the stepper moves on, through the callbacks passed to
 * onNextClicked and onBackClicked.
 */
public class TestPlanCreateWizardStep3 extends Fragment implements BlockingStep, Step, CompoundButton.OnCheckedChangeListener {
    private CheckBox chckMon;
    private CheckBox chckTue;
    private CheckBox chckWed;
    private CheckBox chckThu;
    private CheckBox chckFri;
    private CheckBox chckSat;
    private CheckBox chckSun;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_testplan_create_wizard_step3, container, false);
        TextView tTextStepDesc = (TextView) view.findViewById(R.id.TextStepDesc);
        tTextStepDesc.setTypeface(AppLib.typefaceNormal);

        chckMon = (CheckBox) view.findViewById(R.id.ChckMon);
        // Every box starts with the light typeface, which matches the unchecked style set by
        // setChckView.
        chckMon.setTypeface(AppLib.typefaceLite);
        chckMon.setOnCheckedChangeListener(this);

        chckTue = (CheckBox) view.findViewById(R.id.ChckTue);
        chckTue.setTypeface(AppLib.typefaceLite);
        chckTue.setOnCheckedChangeListener(this);

        chckWed = (CheckBox) view.findViewById(R.id.ChckWed);
        chckWed.setTypeface(AppLib.typefaceLite);
        chckWed.setOnCheckedChangeListener(this);

        chckThu = (CheckBox) view.findViewById(R.id.ChckThu);
        chckThu.setTypeface(AppLib.typefaceLite);
        chckThu.setOnCheckedChangeListener(this);

        chckFri = (CheckBox) view.findViewById(R.id.ChckFri);
        chckFri.setTypeface(AppLib.typefaceLite);
        chckFri.setOnCheckedChangeListener(this);

        chckSat = (CheckBox) view.findViewById(R.id.ChckSat);
        chckSat.setTypeface(AppLib.typefaceLite);
        chckSat.setOnCheckedChangeListener(this);

        chckSun = (CheckBox) view.findViewById(R.id.ChckSun);
        chckSun.setTypeface(AppLib.typefaceLite);
        chckSun.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onSelected() {
        //update UI when selected
    }

    @Override
    public VerificationError verifyStep() {
        //return null if the user can go to the next step, create a new VerificationError instance otherwise
        if (!chckMon.isChecked() &&
                !chckTue.isChecked() &&
                !chckWed.isChecked() &&
                !chckThu.isChecked() &&
                !chckFri.isChecked() &&
                !chckSat.isChecked() &&
                !chckSun.isChecked()
        ) {
            return new VerificationError(getString(R.string.msg_test_plan_no_days_selected));
        }

        return null;
    }

    @Override
    public void onError(VerificationError error) {
        //handle error inside of the fragment, e.g. show error on EditText
    }

    /**
     * Checked boxes get white bold text, and unchecked boxes go back to the main text color with
     * the light typeface.
     */
    private void setChckView(CheckBox checkBox, boolean isChecked) {
        if (isChecked) {
            checkBox.setTextColor(Helper.getColor(getContext(), R.color.white));
            checkBox.setTypeface(AppLib.typefaceBold);
        } else {
            checkBox.setTextColor(Helper.getColor(getContext(), R.color.text_main));
            checkBox.setTypeface(AppLib.typefaceLite);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Finds the box by its view id; an id not listed here is ignored.
        int id = compoundButton.getId();
        if (id == R.id.ChckMon) {
            setChckView(chckMon, isChecked);
        } else if (id == R.id.ChckTue) {
            setChckView(chckTue, isChecked);
        } else if (id == R.id.ChckWed) {
            setChckView(chckWed, isChecked);
        } else if (id == R.id.ChckThu) {
            setChckView(chckThu, isChecked);
        } else if (id == R.id.ChckFri) {
            setChckView(chckFri, isChecked);
        } else if (id == R.id.ChckSat) {
            setChckView(chckSat, isChecked);
        } else if (id == R.id.ChckSun) {
            setChckView(chckSun, isChecked);
        }
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // Days are added in fixed Monday-to-Sunday order whatever the click order, so checking
        // Saturday and then Wednesday gives [Wednesday, Saturday].
        List<EnumDayOfWeek> days = new ArrayList<>();
        if (chckMon.isChecked())
            days.add(EnumDayOfWeek.Monday);
        if (chckTue.isChecked())
            days.add(EnumDayOfWeek.Tuesday);
        if (chckWed.isChecked())
            days.add(EnumDayOfWeek.Wednesday);
        if (chckThu.isChecked())
            days.add(EnumDayOfWeek.Thursday);
        if (chckFri.isChecked())
            days.add(EnumDayOfWeek.Friday);
        if (chckSat.isChecked())
            days.add(EnumDayOfWeek.Saturday);
        if (chckSun.isChecked())
            days.add(EnumDayOfWeek.Sunday);

        ((TestPlanCreateWizardActivity) getActivity()).setDataLearningDays(days);

        // Advances only after the days are stored, so later steps and onCompleted see the current
        // selection.
        callback.goToNextStep();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Going back keeps the days from the last Next, because the current selection is not
        // saved.
        callback.goToPrevStep();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

    }
}
