/*
 * Shows an info dialog whose optional header image, title and three text blocks all come from the
 * fragment arguments, with each view hidden when its value is absent. onCreateView reads the
 * arguments into fields before buildView binds them, so that order must hold. The OK button
 * reports true to the optional listener and then dismisses, while the close button only dismisses.
 * Both share a 500 ms guard against double taps. The dialog is resized with the same factors on
 * start and on every configuration change.
 */
package com.zalladex.grammarlib.activity.streak;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.config.Constants;

public class DialogStreakInfo extends AbstractDialogFragment implements View.OnClickListener {

    private OnButtonClickListener onButtonClickListener;
    String tText1;
    String tText2;
    String tText3;
    String tTitle;
    Integer imageHeaderRes;

    public interface OnButtonClickListener {
        void onClick(boolean ok);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.onButtonClickListener = listener;
    }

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
        View view = inflater.inflate(R.layout.dialog_streak_info, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Arguments must be present, since their getters are called directly.
        Bundle arguments = getArguments();
        // getInt yields 0 when the key is missing, and buildView treats any value of 0 or less as
        // no header image.
        imageHeaderRes = arguments.getInt(Constants.BUNDLE_DIALOG_INFO_IMAGE);
        tTitle = arguments.getString(Constants.BUNDLE_DIALOG_INFO_TITLE);
        tText1 = arguments.getString(Constants.BUNDLE_DIALOG_INFO_TEXT1);
        tText2 = arguments.getString(Constants.BUNDLE_DIALOG_INFO_TEXT2);
        tText3 = arguments.getString(Constants.BUNDLE_DIALOG_INFO_TEXT3);

        buildView(view);
        return view;
    }

    private void buildView(View view) {
        TextView t;

        t = view.findViewById(R.id.TextViewFeatureShortText);
        t.setTypeface(AppLib.typefaceCondensedBlack);
        // A null title, which getString returns for a missing key, hides the title view instead of
        // leaving an empty line.
        if (tTitle != null) {
            t.setText(tTitle);
            t.setVisibility(View.VISIBLE);
        } else {
            t.setVisibility(View.GONE);
        }

        t = view.findViewById(R.id.TextViewInfo);
        t.setTypeface(AppLib.typefaceCondensedRegular);
        if (tText1 != null) {
            // Only the first text is parsed as HTML. The second and third are shown as plain text.
            t.setText(Html.fromHtml(tText1));
            t.setVisibility(View.VISIBLE);
        } else {
            t.setVisibility(View.GONE);
        }

        t = view.findViewById(R.id.TextViewInfo_2);
        t.setTypeface(AppLib.typefaceCondensedRegular);
        if (tText2 != null) {
            t.setText(tText2);
            t.setVisibility(View.VISIBLE);
        } else {
            t.setVisibility(View.GONE);
        }

        t = view.findViewById(R.id.TextViewInfo_3);
        t.setTypeface(AppLib.typefaceCondensedRegular);
        if (tText3 != null) {
            t.setText(tText3);
            t.setVisibility(View.VISIBLE);
        } else {
            t.setVisibility(View.GONE);
        }

        // ok button
        Button bOk = view.findViewById(R.id.ButtonOk);
        bOk.setTypeface(AppLib.typefaceCondensedBlack);
        bOk.setOnClickListener(this);

        // close
        ImageView iClose = view.findViewById(R.id.ButtonClose);
        iClose.setOnClickListener(this);

        ImageView iImageHeader = view.findViewById(R.id.ImageViewHeader);

        if(imageHeaderRes == null || imageHeaderRes <= 0) {
            iImageHeader.setVisibility(View.GONE);
        } else {
            iImageHeader.setImageResource(imageHeaderRes);
            iImageHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // prevent two clicks to trigger on same event
        long currTime = SystemClock.elapsedRealtime();
        // mLastClickTime only moves for accepted clicks, so a second tap within 500 ms of one is
        // dropped before it can notify or dismiss twice.
        if (currTime - mLastClickTime < 500L) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        // Close dismisses without notifying the listener. Only OK calls it, and always with true.
        if (id == R.id.ButtonClose) {
            dismiss();

        } else if (id == R.id.ButtonOk) {
            // The listener is optional and is called before the dismiss.
            if (onButtonClickListener != null) {
                onButtonClickListener.onClick(true);
            }
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
