/*
 * Replacement for the Stepstone material stepper (com.stepstone.stepper), written for this
 * project: the library is not served here. Only the members the app calls.
 */
package com.stepstone.stepper;

/**
 * A step that decides itself when the stepper moves on: the stepper hands it a callback instead
 * of moving at once.
 */
public interface BlockingStep extends Step {

    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
