/*
 * Runs a dialog for entering, showing, refreshing and removing the app's activation key, backed by
 * the ActivationKeyManager singleton. onCreateView inflates the layout and buildView binds the
 * widgets and click handlers. Then one of three panels is shown: the current masked key with its
 * expiry, a no-key panel, or a key-entry panel that onClick opens. Activation and product refresh
 * are handed to the manager, with a callback registered just before the call; that callback
 * redraws the current-key panel. Panels are switched only by changing the visibility of the three
 * containers and the buttons.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.HttpHelper;
import com.zalladex.grammarlib.model.ActivationKey;
import com.toastfix.toastcompatwrapper.ToastHandler;

public class DialogActivationKey extends AbstractDialogFragment implements View.OnClickListener {

    EditText eKey;
    TextInputLayout eLabel;

    /**
     * Read from the manager while the view is created and used only to choose the first panel;
     * later methods ask the manager again.
     */
    ActivationKey activationKey;

    /**
     * Shared singleton instance; activateProduct fetches it again before registering its listener.
     */
    ActivationKeyManager activationKeyManager = ActivationKeyManager.getInstance();

    // Buttons
    Button bEnterKey;
    Button bActivateKey;
    Button bUpdateKey;
    Button bRemoveKeyDialog;
    Button bRemoveKey;

    // Containers
    RelativeLayout contNoKey;
    RelativeLayout contCurrentKey;
    RelativeLayout contKeyEntry;

    TextView tCurrentKeyValidTill;
    TextView tCurrentKey;
    TextView tKeyError;

    @Override
    public void onStart() {
        super.onStart();
        // The size is recomputed both on start and after a configuration change, so rotation or a
        // new screen size re-fits the dialog to its content.
        adjustDialogSizeToContent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSizeToContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_activation_key, container, false);

        Dialog dialog = getDialog();
        // A window feature has to be requested before the dialog's content is set, which is why it
        // happens here while the view is being created. The transparent background leaves only the
        // layout's own background visible.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Bundle args = getArguments();
        activationKey = activationKeyManager.getActivationKey();

        buildView(view);

        // A key counts as present only when the stored object and its key string are non-null and
        // the string is non-empty. In that case showCurrentKeyInfo(false) also offers the enter,
        // remove and update buttons.
        if (activationKey != null && activationKey.getKey() != null && !activationKey.getKey().isEmpty())
            showCurrentKeyInfo(false);
        else showNoKeyInfo();

        return view;
    }

    /**
     * Builds the view
     *
     * @param view Layout inflated
     */
    private void buildView(View view) {

        ((TextView) view.findViewById(R.id.TextViewHeader)).setTypeface(AppLib.typefaceCondensedBlack);
        ((ImageView) view.findViewById(R.id.ButtonClose)).setOnClickListener(this);

        // Conts
        contCurrentKey = view.findViewById(R.id.ContCurrentKey);
        tCurrentKey = view.findViewById(R.id.TextCurrentKey);
        tCurrentKey.setTypeface(AppLib.typefaceNormal);
        tCurrentKeyValidTill = view.findViewById(R.id.TextCurrentKeyValidTill);
        tCurrentKeyValidTill.setTypeface(AppLib.typefaceLite);
        tKeyError = view.findViewById(R.id.TextKeyErrorMsg);
        tKeyError.setTypeface(AppLib.typefaceBold);
        contKeyEntry = view.findViewById(R.id.ContKeyEntry);
        eKey = view.findViewById(R.id.EditTextActivationKey);
        eKey.setTypeface(AppLib.typefaceNormal);

        // Use as settings password
        ((TextView) view.findViewById(R.id.DialogMessage)).setTypeface(AppLib.typefaceCondensedMedium);
        ((TextView) view.findViewById(R.id.TextUseAsPassword)).setTypeface(AppLib.typefaceCondensedMedium);
        CheckBox chUseAsPassword = view.findViewById(R.id.ChckUseAsPassword);
        // The checkbox starts from the manager's stored choice, and each toggle is written
        // straight back with no confirmation step.
        chUseAsPassword.setChecked(activationKeyManager.isUseActivationKeyAsSettingsPassword());
        chUseAsPassword.setOnCheckedChangeListener((buttonView, isChecked) -> {
            activationKeyManager.setUseActivationKeyAsSettingsPassword(isChecked);
        });

        // Initial container
        contNoKey = view.findViewById(R.id.ContNoKey);

        // Enter key intial button
        eLabel = view.findViewById(R.id.ContEditTextActivationKeyInput);
        bEnterKey = view.findViewById(R.id.ButtonEnterKey);
        bEnterKey.setTypeface(AppLib.typefaceBold);
        bEnterKey.setOnClickListener(this);

        // Activate key button
        bActivateKey = view.findViewById(R.id.ButtonActivateKey);
        bActivateKey.setTypeface(AppLib.typefaceBold);
        bActivateKey.setOnClickListener(this);


        // Remove key dialog button
        bRemoveKeyDialog = view.findViewById(R.id.ButtonRemoveKeyDialog);
        bRemoveKeyDialog.setTypeface(AppLib.typefaceBold);
        bRemoveKeyDialog.setOnClickListener(this);

        // Remove Key
        bRemoveKey = view.findViewById(R.id.ButtonRemoveKey);
        bRemoveKey.setTypeface(AppLib.typefaceBold);
        bRemoveKey.setOnClickListener(this);

        // Refresh product
        bUpdateKey = view.findViewById(R.id.ButtonUpdateKey);
        bUpdateKey.setTypeface(AppLib.typefaceBold);
        if (activationKeyManager.checkToShowUpdateProductButton())
            bUpdateKey.setVisibility(View.VISIBLE);
        bUpdateKey.setOnClickListener(this);

    }

    /**
     * Handles button clicks
     */
    @Override
    public void onClick(View v) {
        // Debounce: a click within 500 ms of the last accepted one is dropped. Only accepted
        // clicks move the timestamp, so a quick double tap starts a single activation or removal.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int viewId = v.getId();
        if (viewId == R.id.ButtonClose) {
            dismiss();
            return;
        }

        if (viewId == R.id.ButtonEnterKey) {
            showEnterKey(false);
        } else if (viewId == R.id.ButtonActivateKey) {
            tKeyError.setVisibility(View.GONE);
            // Input is trimmed before the length check. For example, "  ABCD12345  " counts as 9
            // characters, so it is rejected with the invalid-key message and the server is never
            // contacted.
            String keyEntered = eKey.getText().toString().trim();
            if (keyEntered.length() < 10) {
                tKeyError.setVisibility(View.VISIBLE);
                tKeyError.setText(R.string.key_status_invalid);
                return;
            }

            activateProduct(keyEntered);
        } else if (viewId == R.id.ButtonRemoveKey) {
            removeKey();
        } else if (viewId == R.id.ButtonRemoveKeyDialog) {
            // The remove button first opens the entry panel in verify mode. The key is deleted
            // only after the user retypes it and presses ButtonRemoveKey.
            showEnterKey(true);
        } else if (viewId == R.id.ButtonUpdateKey) {
            refreshProduct();
        }
    }

    /**
     * Dismisses dialog and calls the closed listener
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The closed listener is notified after the base dismissal has run, and only when one has
        // been set.
        if (onFragmentClosedListener != null)
            onFragmentClosedListener.onClosed();
    }

    /**
     * Activates product of this app using server
     *
     * @param keyEntered Key to activate product with
     */
    private void activateProduct(String keyEntered) {
        if (!HttpHelper.isConnected(getActivity())) {
            // The no-network toast is shown only while the activity exists and is not finishing;
            // in every case the method returns without contacting the server.
            if (getActivity() != null && !getActivity().isFinishing())
                ToastHandler.showToast(getActivity(), getString(R.string.msg_no_net), Toast.LENGTH_SHORT);
            return;
        }

        activationKeyManager = ActivationKeyManager.getInstance();
        // The listener is registered before activateKey so the result can reach this dialog. A
        // positive errorMsgResId is a string resource shown in the error line; any other value
        // counts as success and shows the key panel with its action buttons hidden.
        activationKeyManager.setOnActivateKeyOnServerListener(new ActivationKeyManager.OnActivateKeyOnServerListener() {
            @Override
            public void onActivated(int errorMsgResId) {
                if (errorMsgResId > 0) {
                    tKeyError.setVisibility(View.VISIBLE);
                    tKeyError.setText(errorMsgResId);
                } else showCurrentKeyInfo(true);
            }
        });
        activationKeyManager.activateKey(keyEntered);
    }

    /**
     * Shows current key info
     *
     * @param isActivaed True if it's after activation
     */
    private void showCurrentKeyInfo(boolean isActivaed) {
        // Only the current-key container stays visible.
        contKeyEntry.setVisibility(View.GONE);
        contCurrentKey.setVisibility(View.VISIBLE);
        contNoKey.setVisibility(View.GONE);

        // Button logic
        if (isActivaed) {
            bEnterKey.setVisibility(View.GONE);
            bRemoveKeyDialog.setVisibility(View.GONE);
            bUpdateKey.setVisibility(View.GONE);
        } else {
            bEnterKey.setVisibility(View.VISIBLE);
            bRemoveKeyDialog.setVisibility(View.VISIBLE);
            bUpdateKey.setVisibility(View.VISIBLE);
        }

        // Set the text
        String key = activationKeyManager.getActivationKey().getKey();
        String maskedKey = ActivationKeyManager.getMaskedKey(key);
        tCurrentKey.setText(maskedKey);
        int expiryStatus = activationKeyManager.getActivationKeyStatus();
        String expiryDate = getString(getActivationKeyExpirationStatusMsg(expiryStatus));
        // Positive statuses are drawn as valid in the normal colour, while zero and negative
        // statuses get the expired label in red and a bold key. For example, status 1 shows the
        // expiration label with the soft expiration date, and status -1 shows the expired label
        // with that same date.
        if (expiryStatus > 0) {
            // Status 2 means the key has no expiration date
            if (expiryStatus == 2)
                expiryDate = getString(R.string.t_activation_key_no_expiration);
            else
                expiryDate = getString(R.string.t_activation_key_expiration) + ": " + activationKeyManager.getActivationKeySoftExpirationDate();
            tCurrentKeyValidTill.setTextColor(Helper.getColor(getContext(), R.color.background_actionbar_dark));
        } else {
            expiryDate = getString(R.string.t_activation_key_expired) + ": " + activationKeyManager.getActivationKeySoftExpirationDate();
            tCurrentKeyValidTill.setTextColor(Helper.getColor(getContext(), R.color.dark_red));
            tCurrentKey.setTypeface(AppLib.typefaceBold);
        }
        tCurrentKeyValidTill.setText(expiryDate);
    }

    /**
     * Shows no key info
     */
    private void showNoKeyInfo() {
        // The no-key state shows only its own container and the Enter button.
        contNoKey.setVisibility(View.VISIBLE);
        contCurrentKey.setVisibility(View.GONE);
        contKeyEntry.setVisibility(View.GONE);
        bRemoveKeyDialog.setVisibility(View.GONE);
        bUpdateKey.setVisibility(View.GONE);
        bEnterKey.setVisibility(View.VISIBLE);
    }

    /**
     * Shows enter key view
     *
     * @param verify True if it's necessary to enter the existing key again (e.g. when deleting the key).
     */
    private void showEnterKey(boolean verify) {
        ActivationKey key = activationKeyManager.getActivationKey();
        // Whether a key exists is derived again here, because removal may have happened since the
        // dialog opened.
        boolean keyExists = key != null && key.getKey() != null && !key.getKey().isEmpty();

        contKeyEntry.setVisibility(View.VISIBLE);
        bEnterKey.setVisibility(View.GONE);
        bRemoveKeyDialog.setVisibility(View.GONE);
        bUpdateKey.setVisibility(View.GONE);

        // If key exists and it's requested to enter remove key
        if (keyExists && verify) {
            // Removal mode needs both an existing key and verify set to true. With no stored key,
            // even a verify request falls back to activation mode.
            bActivateKey.setVisibility(View.GONE);
            bRemoveKey.setVisibility(View.VISIBLE);
            eLabel.setHint(getString(R.string.t_enter_current_key));
        } else {
            bActivateKey.setVisibility(View.VISIBLE);
            bRemoveKey.setVisibility(View.GONE);
            eLabel.setHint(getString(R.string.hint_activation_key));
        }
    }

    /**
     * Returns a a message to help to display the key expiration
     *
     * @return a message to help to display the key expiration
     */
    public int getActivationKeyExpirationStatusMsg(int status) {

        // -2 and -1 map to expired and 0 maps to invalid. Every other value, including 2 and
        // numbers below -2, maps to valid.
        switch (status) {
            case -2:
            case -1:
                return R.string.key_status_expired;
            case 0:
                return R.string.key_status_invalid;
            default:
                return R.string.key_status_valid;
        }
    }

    /**
     * Returns key with the first and last two chars open and the middle masked with *
     *
     * @param key Key to mask
     * @return Key masked
     */
    public static String getMaskedKey(String key) {
        if (key == null) return null;

        // Keeps the first two and last two characters around a fixed run of seven asterisks,
        // whatever the key's length. For example, "ABCDEFGH1234" becomes "AB*******34".
        return key.substring(0, 2) + "*******" + key.substring(key.length() - 2);
    }

    /**
     * Deletes key if it was entered before
     */
    private void removeKey() {
        ActivationKey key = activationKeyManager.getActivationKey();
        String keyEntered = eKey.getText().toString().trim();
        // The retyped key is trimmed and compared exactly, case included, with the stored key. On
        // a mismatch the stored key is kept and the invalid-key message is shown.
        if (!keyEntered.equals(key.getKey())) {
            tKeyError.setVisibility(View.VISIBLE);
            tKeyError.setText(R.string.key_status_invalid);
            return;
        }

        tKeyError.setVisibility(View.GONE);

        // The field is cleared before the removal, so a later entry panel starts empty.
        eKey.setText("");

        activationKeyManager.removeKey();

        showNoKeyInfo();
    }

    /**
     * Tries to refresh a product to keep it up to date.
     */
    private void refreshProduct() {
        // The callback ignores its type and response arguments and redraws the current-key panel
        // in post-activation mode.
        activationKeyManager.setOnUpdateKeyOnServerListener((type, response) -> {
            showCurrentKeyInfo(true);
        });

        activationKeyManager.updateProduct();
    }
}
