/*
 * Builds the activation-key dialog for the preference. onBindDialogView looks up the views, wires
 * every button and then shows either the current-key panel or the no-key panel. Three containers
 * (current key, key entry, no key) and the buttons are switched between these states by the show*
 * methods. Activation, removal and refresh all go through the shared ActivationKeyManager
 * singleton, and activation and refresh register a listener just before starting the server call
 * so that its reply updates the panels.
 */
package com.zalladex.grammarlib.activity.preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.HttpHelper;
import com.zalladex.grammarlib.model.ActivationKey;
import com.zalladex.grammarlib.net.msg.ProductInfoResponse;
import com.toastfix.toastcompatwrapper.ToastHandler;

/** The fragment holding preference's dialog */
public class PreferenceActivationKeyFragment extends PreferenceDialogFragmentCompat {

    RelativeLayout contCurrentKey;
    TextView tCurrentKey;
    TextView tCurrentKeyValidTill;
    TextView tKeyError;
    RelativeLayout contKeyEntry;
    EditText eKey;
    TextInputLayout eLabel;
    Button bEnterKey;
    Button bActivateKey;
    Button bRemoveKey;
    Button bRemoveKeyDialog;
    Button bUpdateKey;
    RelativeLayout contNoKey;

    ActivationKeyManager activationKeyManager = ActivationKeyManager.getInstance();

    /**
     * The preference key is stored under ARG_KEY, which PreferenceDialogFragmentCompat reads to
     * find the preference it belongs to.
     */
    public static PreferenceActivationKeyFragment newInstance(String key) {
        final PreferenceActivationKeyFragment fragment = new PreferenceActivationKeyFragment();
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Re-fetched on every bind so the dialog reflects the manager's current key.
        activationKeyManager = ActivationKeyManager.getInstance();
        ActivationKey activationKey = activationKeyManager.getActivationKey();
        // A key counts only when it is non-null and non-empty; the same test is repeated in
        // showEnterKey.
        boolean hasKey = activationKey != null && activationKey.getKey() != null && !activationKey.getKey().isEmpty();

        contCurrentKey = (RelativeLayout) view.findViewById(R.id.ContCurrentKey);
        tCurrentKey = (TextView) view.findViewById(R.id.TextCurrentKey);
        tCurrentKey.setTypeface(AppLib.typefaceNormal);

        tCurrentKeyValidTill= (TextView) view.findViewById(R.id.TextCurrentKeyValidTill);
        tCurrentKeyValidTill.setTypeface(AppLib.typefaceLite);

        tKeyError  = (TextView) view.findViewById(R.id.TextKeyErrorMsg);
        tKeyError.setTypeface(AppLib.typefaceBold);

        contKeyEntry = (RelativeLayout) view.findViewById(R.id.ContKeyEntry);
        eKey = (EditText) view.findViewById(R.id.EditTextActivationKey);
        eKey.setTypeface(AppLib.typefaceNormal);
        TextView tDialogMessage = (TextView) view.findViewById(R.id.DialogMessage);
        tDialogMessage.setTypeface(AppLib.typefaceCondensedMedium);
        eLabel = (TextInputLayout) view.findViewById(R.id.ContEditTextActivationKeyInput);

        bActivateKey = (Button) view.findViewById(R.id.ButtonActivateKey);
        bRemoveKey = (Button) view.findViewById(R.id.ButtonRemoveKey);

        bEnterKey = (Button) view.findViewById(R.id.ButtonEnterKey);
        bEnterKey.setTypeface(AppLib.typefaceBold);
        bEnterKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterKey(false);
            }
        });

        bActivateKey.setTypeface(AppLib.typefaceBold);
        bActivateKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier error message is hidden before the new input is checked.
                tKeyError.setVisibility(View.GONE);
                String key = eKey.getText().toString().trim();

                // Keys shorter than 10 characters after trimming are rejected locally without a
                // server call; for example, a 9-character entry shows the invalid-key message.
                if (key.length() < 10) {
                    tKeyError.setVisibility(View.VISIBLE);
                    tKeyError.setText(R.string.key_status_invalid);
                } else {
                    activateProduct(key);
                }
            }
        });

        bRemoveKeyDialog = (Button) view.findViewById(R.id.ButtonRemoveKeyDialog);
        bRemoveKeyDialog.setTypeface(AppLib.typefaceBold);
        bRemoveKeyDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnterKey(true);
            }
        });

        bRemoveKey.setTypeface(AppLib.typefaceBold);
        bRemoveKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKey();
            }
        });

        bUpdateKey = (Button) view.findViewById(R.id.ButtonUpdateKey);
        bUpdateKey.setTypeface(AppLib.typefaceBold);

        // This only sets the initial state, because the panel switch at the end of this method
        // sets the update button's visibility again.
        if (activationKeyManager.checkToShowUpdateProductButton()) {
            bUpdateKey.setVisibility(View.VISIBLE);
        }
        bUpdateKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               refreshProduct();
            }
        });

        contNoKey = (RelativeLayout) view.findViewById(R.id.ContNoKey);

        if (hasKey) {
            showCurrentKeyInfo(false);
        } else {
            showNoKeyInfo();
        }
    }

    /** Activate product after clicking on activate button */
    private void activateProduct(String key) {
        // Without a connection no listener is registered and no request is made. The toast is
        // shown only while the hosting activity exists and is not finishing.
        if (!HttpHelper.isConnected(getActivity())) {
            if ((getActivity() != null) && !getActivity().isFinishing()) {
                ToastHandler.showToast(getActivity(), getString(R.string.msg_no_net), Toast.LENGTH_SHORT);
            }
            return;
        }
        activationKeyManager = ActivationKeyManager.getInstance();
        // The listener is set before activateKey so that the reply finds it. A positive msgId is a
        // string resource for an error message; anything else switches to the key info with its
        // action buttons hidden.
        activationKeyManager.setOnActivateKeyOnServerListener(new ActivationKeyManager.OnActivateKeyOnServerListener() {
            @Override
            public void onActivated(int msgId) {
                if (msgId > 0) {
                    tKeyError.setVisibility(View.VISIBLE);
                    tKeyError.setText(msgId);
                } else {
                    showCurrentKeyInfo(true);
                }
            }
        });
        activationKeyManager.activateKey(key);
    }

    /** When we e.g. open key dialog and user has a key - show info about a key */
    private void showCurrentKeyInfo(boolean showOnlyInfo) {
        contKeyEntry.setVisibility(View.GONE);
        contCurrentKey.setVisibility(View.VISIBLE);
        contNoKey.setVisibility(View.GONE);

        if (showOnlyInfo) {
            bEnterKey.setVisibility(View.GONE);
            bRemoveKeyDialog.setVisibility(View.GONE);
            bUpdateKey.setVisibility(View.GONE);
        } else {
            bEnterKey.setVisibility(View.VISIBLE);
            bRemoveKeyDialog.setVisibility(View.VISIBLE);
            bUpdateKey.setVisibility(View.VISIBLE);
        }

        // This dereferences the stored key, so the method may only be called when the manager
        // holds a key.
        tCurrentKey.setText(ActivationKeyManager.getMaskedKey(activationKeyManager.getActivationKey().getKey()));

        int status = activationKeyManager.getActivationKeyStatus();
        String strInfo = getString(getActivationKeyExpirationStatusMsg(status));
        // A status above 0 means valid, and 2 means the key never expires. A status of 0 or below
        // shows the expired text with the soft expiration date, in dark red.
        if (status > 0) { //valid
            if (status == 2) {
                strInfo = getString(R.string.t_activation_key_no_expiration);
            } else {
                strInfo = getString(R.string.t_activation_key_expiration) + ": "  + activationKeyManager.getActivationKeySoftExpirationDate();
            }
            tCurrentKeyValidTill.setTextColor(Helper.getColor(getContext(), R.color.background_actionbar_dark));
        } else { //expired or invalid
            strInfo = getString(R.string.t_activation_key_expired) + ": "  + activationKeyManager.getActivationKeySoftExpirationDate();
            tCurrentKeyValidTill.setTextColor(Helper.getColor(getContext(), R.color.dark_red));
            // On an expired or invalid key the masked key is also shown in bold.
            tCurrentKey.setTypeface(AppLib.typefaceBold);
        }
        tCurrentKeyValidTill.setText(strInfo);
    }

    /** When we e.g. open key dialog and user has not a key - show info about no key */
    private void showNoKeyInfo() {
        contNoKey.setVisibility(View.VISIBLE);
        contCurrentKey.setVisibility(View.GONE);
        contKeyEntry.setVisibility(View.GONE);

        bRemoveKeyDialog.setVisibility(View.GONE);
        bUpdateKey.setVisibility(View.GONE);
        bEnterKey.setVisibility(View.VISIBLE);
    }

    /** Show entering key to text box - modeReplace is true when user pressed the button to remove the current key / false - touched "Enter key" */
    private void showEnterKey(boolean modeReplace) {
        // The key is read again here because activation or removal may have changed it since the
        // dialog was bound.
        ActivationKey activationKey = activationKeyManager.getActivationKey();
        boolean hasKey = activationKey != null && activationKey.getKey() != null && !activationKey.getKey().isEmpty();

        contKeyEntry.setVisibility(View.VISIBLE);
        bEnterKey.setVisibility(View.GONE);
        bRemoveKeyDialog.setVisibility(View.GONE);
        bUpdateKey.setVisibility(View.GONE);

        // Replace mode applies only when a key exists; otherwise the entry panel is set up for
        // activation, even if the Remove button was pressed.
        if (hasKey && modeReplace) {
            bActivateKey.setVisibility(View.GONE);
            bRemoveKey.setVisibility(View.VISIBLE);
            eLabel.setHint(getString(R.string.t_enter_current_key));

        } else {
            bActivateKey.setVisibility(View.VISIBLE);
            bRemoveKey.setVisibility(View.GONE);
            eLabel.setHint(getString(R.string.hint_activation_key));
        }
    }


    /** Get resource with a status msg based on status index */
    public int getActivationKeyExpirationStatusMsg(int status) {
        // Both -1 and -2 map to the expired message, 0 maps to invalid, and every other value,
        // including 1 and 2, maps to valid.
        switch (status) {
            case -2:
            case -1:
                return R.string.key_status_expired; //expired
            case 0:
                return R.string.key_status_invalid; //bad
            default:
                return R.string.key_status_valid; //valid
        }
    }

    /** Remove existing key */
    private void removeKey() {
        ActivationKey activationKey = activationKeyManager.getActivationKey();
        // Removal requires the user to retype the stored key exactly, after trimming. The Remove
        // button is only shown in replace mode, which requires a stored key, so activationKey is
        // non-null on this path.
        if (!eKey.getText().toString().trim().equals(activationKey.getKey())) {
            tKeyError.setVisibility(View.VISIBLE);
            tKeyError.setText(R.string.key_status_invalid);
        } else {
            tKeyError.setVisibility(View.GONE);

            // The typed key is cleared so it does not stay in the hidden entry field after
            // removal.
            eKey.setText(""); //clear entered key
            activationKeyManager.removeKey();

            showNoKeyInfo();
        }
    }

    /** Update existing key */
    private void refreshProduct() {
        // The reply's msgId and response are not used; every reply switches to the key info with
        // its action buttons hidden.
        activationKeyManager.setOnUpdateKeyOnServerListener(new ActivationKeyManager.OnUpdateKeyOnServerListener() {
            @Override
            public void onUpdated(int msgId, ProductInfoResponse newActivationKey) {
                showCurrentKeyInfo(true);
            }
        });
        activationKeyManager.updateProduct();

    }


    @Override
    public void onDialogClosed(boolean positiveResult) {}
}
