/*
 * Shows a reward dialog for an animal passed under "animal_object". It plays a bonus sound when
 * app sounds are on and shows either a Rive animation or a static image. onCreateView closes the
 * dialog if the animal is missing; otherwise it plays the sound, builds the views and, only when
 * buildView inflated the Rive view, starts a RiveManager that onDestroy releases. A caller can
 * register an OnDismissListener to learn when the dialog closes.
 */
package com.zalladex.grammarlib.activity.zoo;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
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
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.RiveManager;
import com.zalladex.grammarlib.config.enums.EnumAnimals;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;

public class DialogZooAnimalReward extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Fragments are recreated through a public no-argument constructor, so the animal arrives
     * through the arguments rather than as a constructor parameter.
     */
    public DialogZooAnimalReward(){}

    TextView tTapAnimation;
    RiveAnimationView riveAnimal;
    EnumAnimals animal;
    RiveManager riveManager;
    /**
     * Held only in this instance's field, not in the arguments, and may stay null.
     */
    private OnDismissListener onDismissListener;


    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }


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
        View view = inflater.inflate(R.layout.dialog_zoo_animal_reward, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.animal = (EnumAnimals)BundleHelper.getSerializableSafe(getArguments(), "animal_object");
        // Returning here, before the sound and buildView, means a dialog without an animal plays
        // nothing and builds nothing.
        if (animal == null) {
            dismissAllowingStateLoss();
            return view;
        }

        if (PrefManager.getInstance().isAppSoundsEnabled()) {
            SoundPoolPlayer.getInstance().playSound(EnumSound.GAME_BONUS,false);
        }

        buildView(view);

        if (riveAnimal != null) {
            riveManager = new RiveManager(animal, riveAnimal);
            riveManager.init();
        }

        return view;
    }

    private void buildView(View view) {

        // Dialog text
        TextView tAnimalReward = (TextView) view.findViewById(R.id.TextViewAnimalReward);
        tAnimalReward.setTypeface(AppLib.typefaceCondensedBlack);
        // ScrollingMovementMethod lets the reward text scroll within its own bounds when it is
        // longer than the view.
        tAnimalReward.setMovementMethod(new ScrollingMovementMethod());

        tTapAnimation = view.findViewById(R.id.TextViewTapAnimation);
        tTapAnimation.setTypeface(AppLib.typefaceCondensedMedium);

        // Bottom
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
            // The tap hint is hidden whenever the static image replaces the Rive animation.
            tTapAnimation.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Same 500 ms debounce as the other zoo dialogs; an accepted close click leads through
        // dismiss to onDismiss and the listener.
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
        // The listener is called after the fragment's own dismiss handling; with no listener set,
        // nothing more happens.
        if (this.onDismissListener != null) {
            onDismissListener.onDialogDismissed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (riveManager != null) {
            riveManager.destroy();
        }
    }

    /**
     * Takes no arguments and is invoked from this dialog's onDismiss.
     */
    public interface OnDismissListener {
        void onDialogDismissed();
    }
}
