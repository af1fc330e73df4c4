/*
 * Supplies the stepper layout with its four wizard steps and their titles. createStep creates a
 * new fragment for each position, getCount takes its value from the titles array, and getViewModel
 * sets each step's title and the label of the first step's back button.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.zalladex.grammarlib.R;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * Steps of the study plan wizard: 1 the topics (question sets), 2 until when (end date),
 * 3 the week days, 4 name and strategy. Each step hands its values to
 * TestPlanCreateWizardActivity when the user moves on.
 */
public class TestPlanCreateWizardAdapter extends AbstractFragmentStepAdapter {
    /**
     * The length of this array is the step count, so adding a step needs a new title here and a
     * new case in createStep.
     */
    private static final int[] TITLES = {
            R.string.t_testplan_wizard_step1_title,
            R.string.t_testplan_wizard_step2_title,
            R.string.t_testplan_wizard_step3_title,
            R.string.t_testplan_wizard_step4_title
    };

    public TestPlanCreateWizardAdapter(FragmentManager fm, Context context) {
        super(fm, context);
    }

    @Override
    public Step createStep(int position) {
        // Position 3, and any index past it, falls to the default and gets Step4.
        switch (position) {
            case 0:
                return new TestPlanCreateWizardStep1();
            case 1:
                return new TestPlanCreateWizardStep2();
            case 2:
                return new TestPlanCreateWizardStep3();
            default:
                return new TestPlanCreateWizardStep4();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public StepViewModel getViewModel(int position) {
        // context is the field of the parent adapter, set from the constructor argument.
        StepViewModel.Builder builder = new StepViewModel.Builder(context).setTitle(TITLES[position]);
        // the first step's Back leaves the wizard
        if (position == 0) {
            builder.setBackButtonLabel(R.string.b_cancel);
        }
        return builder.create();
    }
}
