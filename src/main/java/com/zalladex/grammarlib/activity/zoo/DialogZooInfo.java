/*
 * Shows an information dialog built entirely from its arguments: an optional header image, an
 * optional title and up to three texts. onCreateView reads each one from a Constants key into a
 * field, and buildView then applies those fields. Each piece is shown only when its value is
 * present and hidden otherwise, so one layout serves any combination of them. The close button
 * dismisses the dialog, with clicks debounced.
 */
package com.zalladex.grammarlib.activity.zoo;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.config.Constants;

public class DialogZooInfo extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Boxed, but Bundle.getInt returns 0 for a missing key, so after onCreateView this is never
     * null and 0 means no image.
     */
    Integer imageHeaderRes;
    String tTitle;
    String tText1;
    String tText2;
    String tText3;

    @Override
    public void onStart() {
        super.onStart();
        adjustDialogSize(0.8f,0.8f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSize(0.8f,0.8f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_zoo_info, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // All five keys are optional: a missing string comes back null and a missing image comes
        // back as 0.
        Bundle args = getArguments();
        imageHeaderRes = args.getInt(Constants.BUNDLE_DIALOG_INFO_IMAGE);
        tTitle = args.getString(Constants.BUNDLE_DIALOG_INFO_TITLE);
        tText1 = args.getString(Constants.BUNDLE_DIALOG_INFO_TEXT1);
        tText2 = args.getString(Constants.BUNDLE_DIALOG_INFO_TEXT2);
        tText3 = args.getString(Constants.BUNDLE_DIALOG_INFO_TEXT3);

        buildView(view);

        return view;
    }

    private void buildView(View view) {

        TextView textViewTitle = (TextView) view.findViewById(R.id.TextViewFeatureShortText);
        textViewTitle.setTypeface(AppLib.typefaceCondensedMedium);
        // A null title sets the view to GONE, so it takes no space in the layout; the same applies
        // to each text below.
        if (tTitle != null) {
            textViewTitle.setText(tTitle);
            textViewTitle.setVisibility(View.VISIBLE);
        } else {
            textViewTitle.setVisibility(View.GONE);
        }

        TextView tInfo = (TextView) view.findViewById(R.id.TextViewZooInfo);
        tInfo.setTypeface(AppLib.typefaceCondensedRegular);
        if(tText1 != null) {
            // Only the first text is parsed as HTML; the second and third are set as plain
            // strings, so any markup in them appears as written.
            tInfo.setText(Html.fromHtml(tText1));
            tInfo.setVisibility(View.VISIBLE);
        } else {
            tInfo.setVisibility(View.GONE);
        }

        TextView tInfo2 = (TextView) view.findViewById(R.id.TextViewZooInfo_2);
        tInfo2.setTypeface(AppLib.typefaceCondensedRegular);
        if(tText2 != null) {
            tInfo2.setText(tText2);
            tInfo2.setVisibility(View.VISIBLE);
        } else {
            tInfo2.setVisibility(View.GONE);
        }

        TextView tInfo3 = (TextView) view.findViewById(R.id.TextViewZooInfo_3);
        tInfo3.setTypeface(AppLib.typefaceCondensedRegular);
        if(tText3 != null) {
            tInfo3.setText(tText3);
            tInfo3.setVisibility(View.VISIBLE);
        } else {
            tInfo3.setVisibility(View.GONE);
        }

        ImageView imageviewClose = view.findViewById(R.id.ButtonClose);
        imageviewClose.setOnClickListener(this);


        ImageView imageViewHeader = (ImageView) view.findViewById(R.id.ImageViewHeader);
        // The > 0 check hides the header for the default 0 from getInt, which is not a valid
        // resource id.
        if(imageHeaderRes != null && imageHeaderRes > 0) {
            imageViewHeader.setImageResource(imageHeaderRes);
            imageViewHeader.setVisibility(View.VISIBLE);
        } else {
            imageViewHeader.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // A click within 500 ms of the last accepted one is ignored, so a quick double tap on
        // close calls dismiss only once.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        int id = view.getId();
        if (id == R.id.ButtonClose) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
