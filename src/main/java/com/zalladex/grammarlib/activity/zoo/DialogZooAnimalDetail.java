/*
 * Shows a dialog describing one animal passed in the arguments under "animal_object": a header
 * with its name, five bulleted facts, a close button, and either a Rive animation or a static
 * image. onCreateView reads the animal and closes the dialog at once if it is absent. Otherwise
 * buildView fills the views and decides whether the Rive view exists. Only after that is a
 * RiveManager created for it, and onDestroy releases that manager.
 */
package com.zalladex.grammarlib.activity.zoo;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.TextView;

import app.rive.runtime.kotlin.RiveAnimationView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.config.RiveManager;
import com.zalladex.grammarlib.config.enums.AnimalInfo;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.Helper;

public class DialogZooAnimalDetail extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Set once in onCreateView; buildView and the RiveManager both read it, so they are reached
     * only after the null check.
     */
    AnimalInfo animal;
    /**
     * Non-null only when buildView inflated the Rive stub, which is how onCreateView knows whether
     * a RiveManager is needed.
     */
    RiveAnimationView riveAnimal;
    RiveManager riveManager;

    @Override
    public void onStart() {
        super.onStart();
        // Called with the same arguments here and in onConfigurationChanged, so the size is
        // applied again after a rotation or other configuration change.
        adjustDialogSize(0.8f,0.8f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSize(0.8f,0.8f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_zoo_animal_detail, container, false);

        // requestFeature has to run before the dialog window receives its content, so it is done
        // while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        animal = (AnimalInfo)BundleHelper.getSerializableSafe(getArguments(), "animal_object");
        // Without an animal, every later step would dereference null, so the dialog closes itself.
        // The state-loss variant avoids an exception if the fragment's state has already been
        // saved.
        if (animal == null) {
            dismissAllowingStateLoss();
            return view;
        }


        buildView(view);

        // buildView must run first because it is what assigns riveAnimal; when Rive is
        // unavailable, the field stays null and no manager is made.
        if (riveAnimal != null) {
            riveManager = new RiveManager(animal, riveAnimal);
            riveManager.init();
        }

        return view;
    }

    private void buildView(View view) {
        // Dialog header
        TextView textViewHeader = (TextView) view.findViewById(R.id.TextViewHeader);
        textViewHeader.setText(animal.getNameResId());
        // Longer names get a different style. A 12-character name takes TextExtraBig, an
        // 18-character one TextBigPlus and a 25-character one TextBig, while 10 or fewer keeps the
        // layout's style.
        int nameLength = textViewHeader.getText().toString().length();
        if (nameLength > 20) {
            textViewHeader.setTextAppearance(AppLib.getContext(), R.style.TextBig);
        } else if (nameLength > 15) {
            textViewHeader.setTextAppearance(AppLib.getContext(), R.style.TextBigPlus);
        } else if (nameLength > 10) {
            textViewHeader.setTextAppearance(AppLib.getContext(), R.style.TextExtraBig);
        }
        // Color and typeface are set after the appearance because setTextAppearance can replace
        // them with the style's values.
        textViewHeader.setTextColor(Helper.getColor(getContext(),R.color.text_green));
        textViewHeader.setTypeface(AppLib.typefaceCondensedBlack);
        textViewHeader.setOnClickListener(this);

        // Animal facts
        buildFact(view, R.id.TextViewFact1, animal.getFactResId1());
        buildFact(view, R.id.TextViewFact2, animal.getFactResId2());
        buildFact(view, R.id.TextViewFact3, animal.getFactResId3());
        buildFact(view, R.id.TextViewFact4, animal.getFactResId4());
        buildFact(view, R.id.TextViewFact5, animal.getFactResId5());


        // Bottom buttons
        ImageView imageviewClose = view.findViewById(R.id.ButtonClose);
        imageviewClose.setOnClickListener(this);


        // check availability of rive
        if (AppLib.isRiveAvailable()) {
            ViewStub viewStubRiveAnimal = view.findViewById(R.id.ViewStubRiveAnimal);
            riveAnimal = (RiveAnimationView) viewStubRiveAnimal.inflate();
        } else {
            ImageView imageViewAnimalStatic = view.findViewById(R.id.ImageViewAnimalStatic);
            imageViewAnimalStatic.setImageResource(animal.getImageResId());
            imageViewAnimalStatic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A BulletSpan with a 15-pixel gap and a black bullet covers the whole string, so one bullet
     * sits at the start of the fact's paragraph.
     */
    private void buildFact(View view, int textViewId, int stringResId) {
        TextView textView = view.findViewById(textViewId);
        textView.setTypeface(AppLib.typefaceCondensedMedium);
        String str = getString(stringResId);
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new BulletSpan(15, Color.BLACK), 0, str.length(), 0);
        textView.setText(ss);
    }

    @Override
    public void onClick(View view) {
        // A click within 500 ms of the last accepted one is dropped: after a click accepted at
        // 1000 ms, one at 1300 is ignored and one at 1600 goes through and resets the mark. Only
        // the close button then leads to an action.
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
    public void onDestroy() {
        super.onDestroy();
        // riveManager stays null both when Rive was unavailable and when the animal was missing,
        // so this guard covers both cases.
        if (riveManager != null) {
            riveManager.destroy();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }
}
