/*
 * Replacement for the Stepstone material stepper (com.stepstone.stepper), written for this
 * project: the library is not served here. Only the members the app calls.
 */
package com.stepstone.stepper;

/** One page of a StepperLayout. */
public interface Step {

    /** Null when the step may be left, otherwise the reason it may not. */
    VerificationError verifyStep();

    /** Called when the step becomes the shown one. */
    void onSelected();

    /** Called when verifyStep returned an error. */
    void onError(VerificationError error);
}
