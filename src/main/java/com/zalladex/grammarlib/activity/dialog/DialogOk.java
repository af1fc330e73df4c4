/*
 * Shows a configurable message dialog with a title, up to two texts, an optional checkbox, an
 * optional image and an OK button, optionally with a confetti burst. All content comes from the
 * arguments bundle in onCreateView, which also picks a dark or light theme for inflation.
 * buildView then shows or hides each part depending on whether its value was given. OK and close
 * report true or false to OnButtonClickListener and dismiss, and every dismissal then calls
 * OnDismissListener. With confetti on, onStart stretches the window to full screen and a delayed
 * task plays a sound and starts the effect.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiManager;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;

public class DialogOk extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Both listeners are optional; while one is null its event is simply not reported.
     */
    private OnButtonClickListener onButtonClickListener;
    private OnDismissListener onDismissListener;
    CheckBox checkBox;
    /**
     * Defaults used until onCreateView reads the arguments; the checkbox starts checked unless the
     * caller says otherwise.
     */
    boolean checkboxChecked = true;
    boolean loadConfetti = false;
    boolean isDark = false;
    /**
     * A value of 0 means no image; buildView then leaves the image view as the layout defines it.
     */
    int imageResource;
    String title, text, text2, buttonText, checkboxText;
    RelativeLayout container;
    /**
     * Created on the thread that builds the fragment; it runs the delayed confetti task, and
     * onDestroyView clears it.
     */
    private final Handler handler = new Handler();

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An absent string key yields null, which buildView treats as "hide this part"; an absent
        // image key yields 0.
        Bundle args = getArguments();
        imageResource = args.getInt("dialog_ok_image");
        title = args.getString(Constants.BUNDLE_DIALOG_OK_TITLE);
        text = args.getString(Constants.BUNDLE_DIALOG_OK_TEXT);
        text2 = args.getString(Constants.BUNDLE_DIALOG_OK_TEXT_2);
        buttonText = args.getString(Constants.BUNDLE_DIALOG_OK_BUTTON_TITLE);
        checkboxText = args.getString(Constants.BUNDLE_DIALOG_OK_CHECKBOX_TEXT);
        checkboxChecked = args.getBoolean(Constants.BUNDLE_DIALOG_OK_CHECKBOX_CHECKED, true);
        isDark = args.getBoolean(Constants.BUNDLE_DIALOG_OK_DARK, false);
        loadConfetti = args.getBoolean(Constants.BUNDLE_DIALOG_OK_LOAD_CONFETTI, false);
        LayoutInflater localInflater;

        // cloneInContext keeps the inflater but themes the inflated views with the chosen style,
        // so the same layout renders dark or light.
        if(isDark) {
            localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.OkDialog_Dark));
        } else {
            localInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.OkDialog));
        }

        View view = localInflater.inflate(R.layout.dialog_ok, container, false);
        // requestFeature must run before the window content is set, which is why it is called
        // here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        buildView(view);
        // Only schedules the effect; it actually starts 300 ms later through showConfetti.
        if (loadConfetti) {
            showConfetti();
        }
        return view;
    }

    private void buildView(View view) {
        container = view.findViewById(R.id.ContMain);
        TextView tHeader, tText, tText2;
        ImageView ivImg;
        // header
        tHeader = view.findViewById(R.id.TextViewHeader);
        tHeader.setTypeface(AppLib.typefaceCondensedBlack);
        tHeader.setText(title);
        // text
        tText = view.findViewById(R.id.TextViewText);
        if (text != null) {
            tText.setTypeface(AppLib.typefaceNormal);
            tText.setText(text);
            tText.setVisibility(View.VISIBLE);
        } else {
            tText.setVisibility(View.GONE);
        }
        // second text
        tText2 = view.findViewById(R.id.TextViewText2);
        if (text2 != null) {
            tText2.setTypeface(AppLib.typefaceNormal);
            tText2.setText(text2);
            tText2.setVisibility(View.VISIBLE);
        } else {
            tText2.setVisibility(View.GONE);
        }

        checkBox = view.findViewById(R.id.CheckBoxDialogOk);
        // The checkbox state is applied only when it is shown, so a hidden checkbox keeps its
        // layout default and isCheckboxChecked reports false for it.
        if (checkboxText != null) {
            checkBox.setTypeface(AppLib.typefaceNormal);
            checkBox.setText(checkboxText);
            checkBox.setChecked(checkboxChecked);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // image
        ivImg = view.findViewById(R.id.ImageViewIcon);
        if (imageResource != 0) {
            ivImg.setVisibility(View.VISIBLE);
            ivImg.setImageResource(imageResource);
        }
        // close
        ivImg = view.findViewById(R.id.ButtonClose);
        ivImg.setOnClickListener(this);
        // ok
        Button b = view.findViewById(R.id.ButtonOk);
        b.setTypeface(AppLib.typefaceCondensedBlack);
        // A missing or empty button text keeps the label from the layout.
        if (buttonText != null && !buttonText.isEmpty()) {
            b.setText(buttonText);
        }
        b.setOnClickListener(this);

    }

    /**
     * False before buildView has run, when the checkbox is hidden, or when it is unchecked. A
     * button listener can read it while the view still exists, since it is called before dismiss.
     */
    public boolean isCheckboxChecked() {
        return (checkBox != null && checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked());
    }

    @Override
    public void onClick(View view) {

        // Clicks within 500 ms of the last accepted click are dropped without resetting the timer,
        // so a rapid double tap on OK reports only once.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int viewID = view.getId();

        if (viewID == R.id.ButtonOk) {
            // The listener runs before dismiss; onDismiss then fires the dismiss listener too, so
            // a caller using both gets onClick first and onDialogDismissed after.
            if (onButtonClickListener != null) {
                onButtonClickListener.onClick(true);
            }
            this.dismiss();
        } else if (viewID == R.id.ButtonClose) {
            if (onButtonClickListener != null) {
                onButtonClickListener.onClick(false);
            }
            this.dismiss();
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Runs for every dismissal, not only for the OK and close buttons.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDialogDismissed();
        }
    }

    private void showConfetti() {
        // After 300 ms, plays the fireworks sound and starts the effect; both rely on the dialog
        // window, which is why onDestroyView removes this task if it is still pending.
        handler.postDelayed(new Runnable() {
            public void run() {
                SoundPoolPlayer.getInstance().playSound(EnumSound.FIREWORKS, false);
                addConfettiEfect();
            }
        }, 300);
    }

    @Override
    public void onDestroyView() {
        // The confetti still pending needs the dialog and its context, which go with the view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only with confetti: the window is made full screen so particles can cover the whole
        // screen rather than the dialog's bounds, and the background is reset to transparent.
        if (loadConfetti) {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    private void addConfettiEfect() {
        // Three confetti colours resolved from resources through Helper.getColor.
        int[] colors = new int[] { Helper.getColor(getContext(), R.color.game_confetti_1_1), Helper.getColor(getContext(), R.color.game_confetti_1_2), Helper.getColor(getContext(), R.color.game_confetti_1_3)};

        // The explosion is attached to the dialog window's decor view at point (0, 0), its
        // top-left corner.
        CommonConfetti confetti = CommonConfetti.explosion((ViewGroup) getDialog().getWindow().getDecorView(), 0, 0, colors);
        Resources res = getResources();
        int velocitySlow = res.getDimensionPixelOffset(R.dimen.default_velocity_slow);
        int velocityNorm = res.getDimensionPixelOffset(R.dimen.default_velocity_normal);
        int velocityFast = res.getDimensionPixelOffset(R.dimen.default_velocity_fast);
        // Velocities and accelerations are pixel offsets from dimension resources, so the motion
        // scales with screen density. Particles are bounded to the full screen rectangle and live
        // for 5000 ms.
        confetti.getConfettiManager()
                .setVelocityX(velocityFast, velocityNorm)
                .setAccelerationX(-velocityNorm, velocitySlow)
                .setTargetVelocityX(0, velocitySlow / 2)
                .setVelocityY(velocityNorm, velocitySlow)
                .setBound(new Rect(0, 0, Helper.getScreenWidth(), Helper.getScreenHeight()))
                .setTTL(5000);
        // Keeps emitting new confetti for 4000 ms.
        confetti.stream(4000);
    }

    public interface OnDismissListener {
        void onDialogDismissed();
    }

    public interface OnButtonClickListener {
        /**
         * okClicked is true for the OK button and false for the close button.
         */
        void onClick(boolean okClicked);
    }

}
