/*
 * Shows a dialog with an animal's name, five bullet facts and either a Rive animation or a static
 * picture, all chosen by the AnimalInfo in the fragment arguments. onCreateView reads the
 * arguments and builds the views through buildView. It then takes the static path when no Rive
 * view was inflated, or hands the Rive view to a RiveManager. When progress tracking is requested
 * with Rive, a dig game runs: a progress listener drives the bar and label, and completion reveals
 * the header and facts and fires the uncovered listener. Without Rive, a tracked dialog reports
 * the animal as uncovered at once. The RiveManager is destroyed with the fragment, and dismissal
 * is forwarded to an optional listener.
 */
package com.zalladex.grammarlib.activity.streak;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.rive.runtime.kotlin.RiveAnimationView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.config.RiveManager;
import com.zalladex.grammarlib.config.enums.AnimalInfo;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.Helper;

public class DialogStreakDinoDetail extends AbstractDialogFragment implements View.OnClickListener {

    TextView tHeader;
    AnimalInfo animal;
    RiveManager riveManager;
    ProgressBar progressBarDig;
    TextView tProgressLabel;
    View scrollViewAnimalInfo;
    private OnDismissListener onDismissListener;
    RiveAnimationView riveAnimal;
    private OnDinoUncoveredListener uncoveredListener;
    TextView tDigHint;
    View contDigHint;
    View scrollViewDigHint;
    /**
     * Set from the arguments before buildView runs, since buildView hides the header while a dig
     * is tracked.
     */
    private boolean trackProgress;

    public interface OnDismissListener {
        void onDialogDismissed();
    }

    public interface OnDinoUncoveredListener {
        void onDinoUncovered();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    /**
     * Sized on start and again after every configuration change, so the same 0.8 factors hold
     * after rotation.
     */
    @Override
    public void onStart() {
        super.onStart();
        //setting dialog size
        adjustDialogSize(0.8f, 0.8f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
       adjustDialogSize(0.8f, 0.8f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_streak_dino_detail, container, false);
        // The title feature is requested before the dialog window gets its content. The
        // transparent window background lets the layout's own background show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Arguments must be present, since getString and getBoolean are called on them directly.
        // Missing boolean keys read as false, so autobind and progress tracking are off by
        // default.
        Bundle arguments = getArguments();
        animal = (AnimalInfo) BundleHelper.getSerializableSafe(arguments, "animal_object");
        String artboardName = arguments.getString("animal_object_artboardname");
        boolean autobind = arguments.getBoolean("animal_object_autobind");
        trackProgress = arguments.getBoolean("animal_object_track_progress");
        // Without an animal nothing can be shown, so the dialog dismisses itself, allowing state
        // loss in case state was already saved, and returns the unbound layout.
        if (animal == null) {
            dismissAllowingStateLoss();
            return view;
        }

        buildView(view);

        // riveAnimal stays null when Rive is not available, because buildView only inflates the
        // stub in that case. This branch shows the final uncovered layout right away.
        if (riveAnimal == null) {
            // static init
            tHeader.setVisibility(View.VISIBLE);
            progressBarDig.setVisibility(View.GONE);
            tProgressLabel.setVisibility(View.GONE);
            contDigHint.setVisibility(View.GONE);
            scrollViewDigHint.setVisibility(View.GONE);
            scrollViewAnimalInfo.setVisibility(View.VISIBLE);

            // no dig game, report as uncovered right away
            if (trackProgress) {
                // Posting defers the callback until the view's queue runs it after onCreateView
                // returns, and the listener field is read only at that point.
                view.post(() -> {
                    if (this.uncoveredListener != null) {
                        uncoveredListener.onDinoUncovered();
                    }
                });
            }
            return view;
        }

        // rive init
        riveManager = new RiveManager(animal, riveAnimal, artboardName, autobind);
        // With tracking, sound stays off while digging, and the dig bar, label and hint replace
        // the animal facts until the dig completes.
        if (trackProgress) {
            riveManager.setSoundEnabled(false);
            progressBarDig.setVisibility(View.VISIBLE);
            tProgressLabel.setVisibility(View.VISIBLE);

            tProgressLabel.setText(getString(R.string.t_dig_progress, 0));
            contDigHint.setVisibility(View.VISIBLE);
            scrollViewDigHint.setVisibility(View.VISIBLE);
            scrollViewAnimalInfo.setVisibility(View.GONE);

            // dig progress
            riveManager.setOnProgressListener(new RiveManager.OnProgressListener() {
                @Override
                public void onProgress(float progress) {
                    // Raw progress is divided by the completion threshold and capped at 1. A value
                    // at half the threshold shows 50, and anything at or past the threshold shows
                    // 100.
                    progress = Math.min(progress / RiveManager.TRESHOLD_PROGRESS_COMPLETED, 1f); // scale so 95% already counts as complete
                    int v = (int) (100*progress);
                    // lastProgressPercent starts at -1, so the first value, even 0, is applied.
                    // Later calls only touch the views when the whole percentage changes.
                    if (v != lastProgressPercent) {
                        progressBarDig.setProgress(v);
                        tProgressLabel.setText(getString(R.string.t_dig_progress, v));
                        lastProgressPercent = v;
                    }
                }

                @Override
                public void onComplete() {
                    // Completion restores sound, switches to the same layout the static path uses,
                    // and then reports the uncovered animal.
                    riveManager.enableSoundAndPlayInitial();
                    progressBarDig.setProgress(100);
                    tProgressLabel.setText(getString(R.string.t_dig_progress, 100));
                    tHeader.setVisibility(View.VISIBLE);
                    progressBarDig.setVisibility(View.GONE);
                    tProgressLabel.setVisibility(View.GONE);
                    contDigHint.setVisibility(View.GONE);
                    scrollViewDigHint.setVisibility(View.GONE);
                    scrollViewAnimalInfo.setVisibility(View.VISIBLE);
                    if (uncoveredListener != null) {
                        uncoveredListener.onDinoUncovered();
                    }
                }
            });
        }
        // Init runs after the sound setting and the progress listener are applied. Without
        // tracking, the animation starts with neither.
        riveManager.init();
        return view;
    }

    /**
     * Shared by every progress callback of this dialog instance.
     */
    private int lastProgressPercent = -1;

    /**
     * Must run after animal and trackProgress are set, since both are read here.
     */
    private void buildView(View view) {

        this.tHeader = view.findViewById(R.id.TextViewHeader);
        tHeader.setText(animal.getNameResId());
        // INVISIBLE hides the name during a dig but keeps its space, so the layout does not shift
        // when onComplete shows it.
        tHeader.setVisibility(trackProgress ? View.INVISIBLE : View.VISIBLE);
        // Longer names get a different text appearance: over 20 characters use TextBig, 16 to 20
        // use TextBigPlus, 11 to 15 use TextExtraBig, and 10 or fewer keep the layout style. A
        // 12-character name therefore takes TextExtraBig.
        int textLength = tHeader.getText().toString().length();
        if (textLength > 20) {
            tHeader.setTextAppearance(AppLib.getContext(), R.style.TextBig);
        } else {
            if (textLength > 15) {
                tHeader.setTextAppearance(AppLib.getContext(), R.style.TextBigPlus);
            } else {
                if (textLength > 10) {
                    tHeader.setTextAppearance(AppLib.getContext(), R.style.TextExtraBig);
                }
            }
        }
        // Color and typeface are applied after any text appearance, so the style cannot replace
        // them.
        tHeader.setTextColor(Helper.getColor(getContext(), R.color.text_green));
        tHeader.setTypeface(AppLib.typefaceCondensedBlack);
        // The header shares onClick, which acts only on the close button, so a header tap just
        // restarts the 500 ms double-tap window.
        tHeader.setOnClickListener(this);

        // Set bullet facts
        buildFact(view, R.id.TextViewFact1, animal.getFactResId1());
        buildFact(view, R.id.TextViewFact2, animal.getFactResId2());
        buildFact(view, R.id.TextViewFact3, animal.getFactResId3());
        buildFact(view, R.id.TextViewFact4, animal.getFactResId4());
        buildFact(view, R.id.TextViewFact5, animal.getFactResId5());

        // close
        ImageView iClose = view.findViewById(R.id.ButtonClose);
        iClose.setOnClickListener(this);

        // The stub is inflated into riveAnimal only when Rive is available. Otherwise the static
        // image is shown and riveAnimal stays null, which onCreateView uses to choose the static
        // path.
        if (AppLib.isRiveAvailable()) {
            ViewStub viewStub = view.findViewById(R.id.ViewStubRiveAnimal);
            riveAnimal = (RiveAnimationView) viewStub.inflate();
        } else {
            ImageView iAnimalStatic = view.findViewById(R.id.ImageViewAnimalStatic);
            iAnimalStatic.setImageResource(animal.getImageResId());
            iAnimalStatic.setVisibility(View.VISIBLE);
        }
        progressBarDig = view.findViewById(R.id.ProgressBarDig);
        tProgressLabel = view.findViewById(R.id.TextViewProgressLabel);
        scrollViewAnimalInfo = view.findViewById(R.id.ScrollViewAnimalInfo);
        tDigHint = view.findViewById(R.id.TextViewDigHint);
        tDigHint.setTypeface(AppLib.typefaceBold);
        contDigHint = view.findViewById(R.id.ContDigHint);
        scrollViewDigHint = view.findViewById(R.id.ScrollViewDigHint);
    }

    /**
     * Each fact string gets one white BulletSpan with a 15 pixel gap, covering its whole text.
     */
    private void buildFact(View view, int viewId, int factResId) {
        TextView t = view.findViewById(viewId);
        t.setTypeface(AppLib.typefaceCondensedMedium);
        String text = getString(factResId);
        SpannableString bulletPoint = new SpannableString(text);
        bulletPoint.setSpan(new BulletSpan(15, android.graphics.Color.WHITE), 0, text.length(), 0);
        t.setText(bulletPoint);
    }

    @Override
    public void onClick(View v) {
        // prevent two clicks to trigger on same event
        long currTime = SystemClock.elapsedRealtime();
        // mLastClickTime is updated only for accepted clicks. A tap 300 ms after an accepted one
        // is ignored, while one 600 ms later is handled.
        if (currTime - mLastClickTime < 500L) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if (id == R.id.ButtonClose) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // riveManager is null when the static path ran or the animal was missing, because it is
        // only created on the Rive path.
        if (riveManager != null) {
            riveManager.destroy();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwarded after the base handling, so the listener hears every dismissal, whether from
        // the close button or otherwise.
        if (onDismissListener != null) {
            onDismissListener.onDialogDismissed();
        }
    }

    /**
     * Read when the dig completes or when the posted static callback runs, so it may be set after
     * onCreateView.
     */
    public void setOnDinoUncoveredListener(OnDinoUncoveredListener uncoveredListener) {
        this.uncoveredListener = uncoveredListener;
    }
}
