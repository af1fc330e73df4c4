/*
 * Dialog that links the current user to a parent account by a seven-character invite code. When
 * connect is pressed, the code length is checked. A user with no GUID is first registered through
 * AccountManager, and the invite is then accepted through AppRestClient. On success the reply is
 * split into the parent's name and id and appended to the connected-parents list in PrefManager
 * unless that id is already there; the dialog then switches to a connected state and starts a data
 * sync. Closing the dialog notifies onFragmentClosedListener so the host can reload its list.
 */
package com.zalladex.grammarlib.activity.parentconnect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.config.AccountManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.model.ConnectedParent;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.AppRestClient;
import com.zalladex.grammarlib.net.DataSyncManager;
import com.zalladex.grammarlib.net.msg.AbstractResponse;
import com.zalladex.grammarlib.net.msg.ErrorResponse;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class DialogParentConnect extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Length of the code after trimming: "abc1234" passes, "abc123" is rejected in connect.
     */
    public static final int PARENT_INVITE_HASH_LENGTH = 7;

    // Layout params
    private RelativeLayout rlContActivation;
    private TextView tMessage;
    private Button bOK;
    private ImageView iConnected;
    private TextView tConnected;
    private TextView tError;
    private ImageView iClose;
    private EditText eHash;

    private String message;
    /**
     * Set only by viewConnected; it changes the main button in onClick from sending the code to
     * closing the dialog.
     */
    private boolean isConnected = false;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain dialog on configuration change
        setRetainInstance(true);

        // Read once here; because the instance is retained across configuration changes, the same
        // User object serves later calls to connect and registerUser.
        user = AppLib.getUser_2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_connect_parent, container, false);
        // The window feature is requested here, before the inflated view is attached to the
        // dialog, because Android only accepts requestFeature before window content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Build layout
        buildView(view);

        return view;
    }

    /**
     * Stores the views in fields that showErrMsg, viewConnected and onClick use later, so those
     * methods depend on this having run in onCreateView.
     */
    private void buildView(View view) {
        rlContActivation = (RelativeLayout)view.findViewById(R.id.ContActivation);

        tMessage = (TextView)view.findViewById(R.id.TextMessage);
        tMessage.setTypeface(AppLib.typefaceCondensedMedium);

        bOK = (Button)view.findViewById(R.id.ButtonParentConnect);
        bOK.setTypeface(AppLib.typefaceBold);
        bOK.setOnClickListener(this);

        tError = (TextView)view.findViewById(R.id.TextKeyErrorMsg);
        tError.setTypeface(AppLib.typefaceBold);

        tConnected = (TextView)view.findViewById(R.id.TextConnected);
        tConnected.setTypeface(AppLib.typefaceCondensedMedium);

        iConnected = (ImageView)view.findViewById(R.id.ImgConnected);

        eHash = (EditText)view.findViewById(R.id.EditTextParentInviteHash);
        eHash.setTypeface(AppLib.typefaceCondensedMedium);

        iClose = (ImageView)view.findViewById(R.id.ButtonClose);
        iClose.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ButtonParentConnect) {
            if (isConnected) {
                dismiss();
            } else {
                // The text is trimmed before connect checks its length, so spaces typed around a
                // seven-character code do not cause a rejection.
                connect(eHash.getText().toString().trim());
            }
        } else if (view.getId() == R.id.ButtonClose) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // ParentConnectActivity sets this listener to reload its list, so a parent saved by this
        // dialog appears as soon as the dialog closes.
        if (onFragmentClosedListener != null) {
            onFragmentClosedListener.onClosed();
        }
    }

    /**
     * Shows the error label with free text; nothing in this class hides it again, so a later
     * success leaves it visible unless its container is hidden.
     */
    public void showErrMsg(String message) {
        tError.setVisibility(View.VISIBLE);
        tError.setText(message);
    }

    public void showErrMsg(int resId) {
        tError.setVisibility(View.VISIBLE);
        tError.setText(resId);
    }

    /**
     * Hides the message and the code input block, shows the connected icon and text, and relabels
     * the button OK; with isConnected set, the next tap on the button only dismisses.
     */
    public void viewConnected(String parentName) {
        isConnected = true;

        tMessage.setVisibility(View.GONE);
        rlContActivation.setVisibility(View.GONE);
        iConnected.setVisibility(View.VISIBLE);
        // The parent's name fills the placeholder in the connected message resource.
        tConnected.setText(String.format(tConnected.getContext().getString(R.string.t_parent_app_connected), parentName));
        tConnected.setVisibility(View.VISIBLE);
        bOK.setText(R.string.b_ok);
    }

    public void connect(String hash) {
        // A null or wrong-length code shows the invalid-key message and sends no request.
        if (hash == null || hash.trim().length() != PARENT_INVITE_HASH_LENGTH) {
            showErrMsg(R.string.key_status_invalid);
            return;
        }

        // A null GUID means the user has no server account yet, so an account is created first and
        // the invite is accepted only after that succeeds.
        if (user.getUserGuid() == null) {
            registerUser(hash);
        } else {
            acceptInviteHash(hash);
        }
    }

    private void registerUser(final String inviteHash) {
        // Only the nickname is sent; the other four request fields are null.
        UserAccountRequest request = new UserAccountRequest(user.getNick(), null, null, null, null);

        AccountManager accountManager = new AccountManager(getActivity());
        accountManager.setOnResponseRetrievedListener(new AccountManager.OnResponseRetrievedListener() {

            @Override
            public void onResponse(boolean success, String responseString) {
                if (success) {
                    acceptInviteHash(inviteHash);
                } else {
                    showErrMsg(R.string.msg_general_error);
                }
            }

        });
        // The result comes back asynchronously through the listener set above, which chains to
        // acceptInviteHash or shows a general error.
        accountManager.createAccount(request, null);
    }

    private void acceptInviteHash(String inviteHash) {
        AppRestClient client = new AppRestClient(getActivity());
        client.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {

            @Override
            public void onResponse(boolean success, String responseString, Response response) {
                if (success) {
                    // Response format: "<parentName>::<parentChildId>"
                    String parentName = responseString.substring(0, responseString.indexOf("::"));
                    // For a reply "Mum::c42", indexOf finds the first "::" at index 3, giving the
                    // name "Mum" and the id "c42".
                    String parentId = responseString.substring(responseString.indexOf("::") + 2);

                    ConnectedParent connectedParent = new ConnectedParent(parentName, parentId);

                    PrefManager prefManager = PrefManager.getInstance();
                    List<ConnectedParent> connectedParents = prefManager.getConnectedParents();

                    // A null list means nothing has been stored yet, so a new list is started and
                    // no duplicate check is needed.
                    if (connectedParents != null) {
                        // Look for duplicate
                        for (ConnectedParent parent : connectedParents) {
                            String pId = parent.getParentChildId();
                            // Duplicates are matched by parent-child id only; on a match the
                            // method returns before saving, so the stored list is unchanged and
                            // the dialog stays in input mode with the error shown.
                            if (pId.equals(parentId) && getActivity() != null) {
                                showErrMsg(String.format(getActivity().getString(R.string.msg_parent_already_connected), parentName));
                                return;
                            }
                        }
                    } else {
                        connectedParents = new ArrayList<>();
                    }

                    connectedParents.add(connectedParent);
                    // The whole list is written back, so the stored copy holds the earlier parents
                    // plus the new one.
                    prefManager.setConnectedParents(connectedParents);

                    viewConnected(parentName);

                    // Cause instant data synchronization to upload parent access flag on server
                    DataSyncManager.getInstance().sync4ParentConnect();
                } else {
                    // On failure the body is parsed as an ErrorResponse; if parsing throws, this
                    // stays null and the general error message is shown.
                    ErrorResponse errorResponse = null;
                    try {
                        errorResponse = new Gson().fromJson(responseString, ErrorResponse.class);
                    } catch (JsonParseException e) {
                    }
                    if (errorResponse != null) {
                        int errorCode = errorResponse.getErrorCode();
                        // Maps the server's error code to a string resource to display.
                        int messageResId = AbstractResponse.handleErrorResponse(errorCode);
                        showErrMsg(messageResId);
                    } else {
                        showErrMsg(R.string.msg_general_error);
                    }
                }
            }

        });
        // Sends the code together with the app's id; the reply is handled by the listener above.
        client.inviteAccept(inviteHash, AppLib.APP_ID.value());
    }

}
