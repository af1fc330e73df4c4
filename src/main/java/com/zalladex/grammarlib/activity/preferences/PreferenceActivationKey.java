/*
 * A dialog-backed preference whose dialog content comes from the preference_activation_key layout.
 * Each of the four constructors passes straight through to DialogPreference and then clears both
 * button texts, so the dialog gets no standard positive or negative buttons and the layout's own
 * buttons drive it.
 */
package com.zalladex.grammarlib.activity.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.zalladex.grammarlib.R;

/** The key preference class - extends preference and sets the open dialog for key activation */
public class PreferenceActivationKey extends DialogPreference {
    public PreferenceActivationKey(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // A null button text removes that dialog button.
        setNegativeButtonText(null);
        setPositiveButtonText(null);
    }

    public PreferenceActivationKey(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNegativeButtonText(null);
        setPositiveButtonText(null);
    }

    public PreferenceActivationKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNegativeButtonText(null);
        setPositiveButtonText(null);
    }

    public PreferenceActivationKey(Context context) {
        super(context);
        setNegativeButtonText(null);
        setPositiveButtonText(null);
    }

    @Override
    public int getDialogLayoutResource() {
        // This layout is inflated as the dialog body.
        return R.layout.preference_activation_key;
    }
}
