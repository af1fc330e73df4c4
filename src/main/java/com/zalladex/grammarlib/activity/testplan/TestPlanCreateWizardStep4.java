/*
 * Collects the plan name and study strategy on the last wizard step and hands both to
 * TestPlanCreateWizardActivity when Complete is pressed. verifyStep refuses an empty or blank
 * name, so onCompleteClicked runs only with a name to pass on. Next is never used on this step
 * because it is the last one; Complete ends the wizard through callback.complete.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.common.SpinnerAdapter;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.Arrays;

/**
 * Last wizard step: the plan's name and its strategy (the topics one after another or in turn).
 * Complete passes them to the activity, which then creates the plan in onCompleted.
 */
public class TestPlanCreateWizardStep4 extends Fragment implements BlockingStep, Step {
    private EditText ePlanName;
    private Spinner spinnerStrategy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_testplan_create_wizard_step4, container, false);
        TextView tx = (TextView) view.findViewById(R.id.TextStepDesc);
        tx.setTypeface(AppLib.typefaceNormal);

        ePlanName = (EditText) view.findViewById(R.id.EditTextPlanName);
        ePlanName.setTypeface(AppLib.typefaceLite);

        tx = (TextView) view.findViewById(R.id.TextViewStrategy);
        tx.setTypeface(AppLib.typefaceNormal);

        // the array is indexed by EnumStudyStrategy.value()
        spinnerStrategy = (Spinner) view.findViewById(R.id.SpinnerStrategy);
        // The strategy labels come from the string array, and each spinner position stands for one
        // strategy.
        spinnerStrategy.setAdapter(new SpinnerAdapter(getContext(), R.layout.custom_spinner_item_normal,
                Arrays.asList(getResources().getStringArray(R.array.spinnerStudyStrategy))));

        return view;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public VerificationError verifyStep() {
        // A name made only of spaces counts as empty, the same trimmed text that is saved on
        // completion.
        if (ePlanName.getText().toString().trim().isEmpty()) {
            return new VerificationError(getString(R.string.msg_test_plan_name_not_entered));
        }
        return null;
    }

    @Override
    public void onError(VerificationError error) {
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        TestPlanCreateWizardActivity activity = (TestPlanCreateWizardActivity) getActivity();
        // The name is trimmed, so leading and trailing spaces are never stored.
        activity.setDataPlanName(ePlanName.getText().toString().trim());
        // The spinner position indexes EnumStudyStrategy.values(), so the string array must list
        // the strategies in their declaration order.
        activity.setDataStrategy(EnumStudyStrategy.values()[spinnerStrategy.getSelectedItemPosition()]);
        // Called only after both values are set, so the activity's onCompleted sees the full data.
        callback.complete();
    }
}
