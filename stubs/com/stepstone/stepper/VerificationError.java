/*
 * Replacement for the Stepstone material stepper (com.stepstone.stepper), written for this
 * project: the library is not served here. Only the members the app calls.
 */
package com.stepstone.stepper;

/** Why a step may not be left yet. */
public class VerificationError {

    private final String errorMessage;

    public VerificationError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
