/*
 * Replacement for the Stepstone material stepper (com.stepstone.stepper), written for this
 * project: the library is not served here. Only the members the app calls.
 */
package com.stepstone.stepper.viewmodel;

import android.content.Context;

/** What the stepper shows for one step: its title and, if given, a label for the Back button. */
public class StepViewModel {

    private final CharSequence title;
    private final CharSequence backButtonLabel;

    private StepViewModel(CharSequence title, CharSequence backButtonLabel) {
        this.title = title;
        this.backButtonLabel = backButtonLabel;
    }

    public CharSequence getTitle() {
        return title;
    }

    /** Null means the stepper's own label. */
    public CharSequence getBackButtonLabel() {
        return backButtonLabel;
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence backButtonLabel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            this.title = context.getString(titleId);
            return this;
        }

        public Builder setBackButtonLabel(int backButtonLabelId) {
            this.backButtonLabel = context.getString(backButtonLabelId);
            return this;
        }

        public StepViewModel create() {
            return new StepViewModel(title, backButtonLabel);
        }
    }
}
