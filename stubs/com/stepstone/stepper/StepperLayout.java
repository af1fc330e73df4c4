/*
 * Replacement for the Stepstone material stepper (com.stepstone.stepper), written for this
 * project: the library is not served here. Only the members the app calls.
 */
package com.stepstone.stepper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * Pages through the steps of its adapter, one at a time: a header with the step number and
 * title (and the verification error, if any), the step itself, and a bar with Back and
 * Next/Complete buttons.
 * <p>
 * Next and Complete first ask the shown step to verifyStep(); an error is shown and passed to
 * the step's onError and the listener's onError. A BlockingStep then gets onNextClicked /
 * onCompleteClicked with a callback and moves on when it calls it; other steps move on at once.
 * Back asks a BlockingStep through onBackClicked; on the first step it tells the listener
 * onReturn(). Each shown step gets onSelected(), the listener onStepSelected(position).
 */
public class StepperLayout extends LinearLayout {

    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    public final class OnNextClickedCallback {
        public void goToNextStep() {
            if (currentPosition < adapter.getCount() - 1) {
                select(currentPosition + 1);
            }
        }
    }

    public final class OnCompleteClickedCallback {
        public void complete() {
            if (listener != null) {
                listener.onCompleted(nextButton);
            }
        }
    }

    public final class OnBackClickedCallback {
        public void goToPrevStep() {
            if (currentPosition > 0) {
                select(currentPosition - 1);
            } else if (listener != null) {
                listener.onReturn();
            }
        }
    }

    private static final String LABEL_BACK = "Back";
    private static final String LABEL_NEXT = "Next";
    private static final String LABEL_COMPLETE = "Complete";
    private static final int ERROR_COLOR = 0xFFD32F2F;

    private final TextView titleView;
    private final TextView errorView;
    private final FrameLayout content;
    private final Button backButton;
    private final Button nextButton;

    private AbstractFragmentStepAdapter adapter;
    private StepperListener listener;
    private int currentPosition = 0;
    private Step currentStep;

    public StepperLayout(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet is only passed on to LinearLayout here; the library's StepperLayout also
     * reads its own ms_ attributes from it, such as the stepper type, the colours and the button
     * texts.
     */
    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(16);

        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setPadding(padding, padding, padding, 0);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        errorView = new TextView(context);
        errorView.setTextColor(ERROR_COLOR);
        errorView.setPadding(padding, dp(4), padding, 0);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        content = new FrameLayout(context);
        content.setId(View.generateViewId());
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, dp(8), padding, dp(8));
        backButton = new Button(context);
        backButton.setText(LABEL_BACK);
        bar.addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        View spacer = new View(context);
        bar.addView(spacer, new LayoutParams(0, 0, 1f));
        nextButton = new Button(context);
        nextButton.setText(LABEL_NEXT);
        bar.addView(nextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.setBackgroundColor(Color.argb(16, 0, 0, 0));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        backButton.setOnClickListener(v -> onBackClicked());
        nextButton.setOnClickListener(v -> {
            if (isLastStep()) {
                onCompleteClicked();
            } else {
                onNextClicked();
            }
        });
    }

    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        this.adapter = adapter;
        adapter.removeSteps(getId());
        select(0);
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    private boolean isLastStep() {
        return currentPosition == adapter.getCount() - 1;
    }

    private void select(int position) {
        currentPosition = position;
        final Step step = adapter.showStep(getId(), content.getId(), position);
        currentStep = step;
        errorView.setVisibility(GONE);

        StepViewModel viewModel = adapter.getViewModel(position);
        // The "2/5  Title" header exists only in this stub; the library shows progress through the
        // indicator of its stepper type (dots, tabs or a progress bar).
        String counter = (position + 1) + "/" + adapter.getCount();
        titleView.setText(viewModel.getTitle() != null ? counter + "  " + viewModel.getTitle() : counter);
        backButton.setText(viewModel.getBackButtonLabel() != null ? viewModel.getBackButtonLabel() : LABEL_BACK);
        nextButton.setText(isLastStep() ? LABEL_COMPLETE : LABEL_NEXT);

        // A step shown before the screen has started has no view yet: it is told once the
        // stepper is attached, by which time its view exists.
        if (adapter.hasView(step)) {
            notifySelected(step, position);
        } else {
            post(() -> {
                if (step == currentStep) {
                    notifySelected(step, position);
                }
            });
        }
    }

    private void notifySelected(Step step, int position) {
        step.onSelected();
        if (listener != null) {
            listener.onStepSelected(position);
        }
    }

    /** True when the shown step may be left; otherwise shows and reports its error. */
    private boolean verifyCurrentStep() {
        VerificationError error = currentStep.verifyStep();
        if (error == null) {
            errorView.setVisibility(GONE);
            return true;
        }
        errorView.setText(error.getErrorMessage());
        errorView.setVisibility(VISIBLE);
        currentStep.onError(error);
        if (listener != null) {
            listener.onError(error);
        }
        return false;
    }

    private void onNextClicked() {
        if (!verifyCurrentStep()) {
            return;
        }
        OnNextClickedCallback callback = new OnNextClickedCallback();
        if (currentStep instanceof BlockingStep) {
            ((BlockingStep) currentStep).onNextClicked(callback);
        } else {
            callback.goToNextStep();
        }
    }

    private void onCompleteClicked() {
        if (!verifyCurrentStep()) {
            return;
        }
        OnCompleteClickedCallback callback = new OnCompleteClickedCallback();
        if (currentStep instanceof BlockingStep) {
            ((BlockingStep) currentStep).onCompleteClicked(callback);
        } else {
            callback.complete();
        }
    }

    private void onBackClicked() {
        OnBackClickedCallback callback = new OnBackClickedCallback();
        if (currentStep instanceof BlockingStep) {
            ((BlockingStep) currentStep).onBackClicked(callback);
        } else {
            callback.goToPrevStep();
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
