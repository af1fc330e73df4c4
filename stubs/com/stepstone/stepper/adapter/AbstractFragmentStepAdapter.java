/*
 * Replacement for the Stepstone material stepper (com.stepstone.stepper), written for this
 * project: the library is not served here. Only the members the app calls.
 */
package com.stepstone.stepper.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * Supplies a StepperLayout with its steps, each a Fragment that implements Step. A step is
 * created when first shown and kept (hidden) while another step is shown, so it keeps its state.
 */
public abstract class AbstractFragmentStepAdapter {

    private static final String TAG_PREFIX = "stepper:";

    private final FragmentManager fragmentManager;
    protected final Context context;

    public AbstractFragmentStepAdapter(FragmentManager fm, Context context) {
        this.fragmentManager = fm;
        this.context = context;
    }

    /** Creates the step at the position; it must be a Fragment. */
    public abstract Step createStep(int position);

    public abstract int getCount();

    public StepViewModel getViewModel(int position) {
        return new StepViewModel.Builder(context).create();
    }

    /**
     * Drops steps the fragment manager restored from an earlier instance of the screen: the
     * stepper starts again at its first step.
     */
    public void removeSteps(int stepperId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        boolean found = false;
        for (Fragment fragment : fragmentManager.getFragments()) {
            String tag = fragment.getTag();
            if (tag != null && tag.startsWith(TAG_PREFIX + stepperId + ":")) {
                transaction.remove(fragment);
                found = true;
            }
        }
        if (found) {
            transaction.commitNow();
        }
    }

    /**
     * Shows the step at the position in the container (creating it the first time) and hides the
     * others of this stepper.
     */
    public Step showStep(int stepperId, int containerId, int position) {
        String tag = TAG_PREFIX + stepperId + ":" + position;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            String other = fragment.getTag();
            if (other != null && other.startsWith(TAG_PREFIX + stepperId + ":") && !other.equals(tag)) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = (Fragment) createStep(position);
            transaction.add(containerId, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commitNow();
        return (Step) fragment;
    }

    /** Whether the step's view exists yet (it is made once the screen has started). */
    public boolean hasView(Step step) {
        return ((Fragment) step).getView() != null;
    }
}
