/*
 * Connects parents through the parent-connect screen. Until the full version is owned, the add
 * button opens the cart. After that it opens a dialog where an invite code is sent to the test
 * server; once the matching name is shown, the same button closes the dialog. After two parents
 * the list shows both in connection order. A third add is refused with a toast even though its
 * invite is registered, so the limit is enforced by the app.
 */
package com.zalladex.grammarlib.activity.parentconnect;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.model.ConnectedParent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Parent connect: linking parents' apps by their invites, with the full version, at most two. */
public class ParentConnectTest extends AppTest {

    /**
     * Fragment tag of the connect dialog; its absence proves that no dialog was opened.
     */
    private static final String TAG = "tag_dialog_parent_connect";

    @Test
    public void twoParentsAreConnectedByTheirInvitesAndAThirdIsRefused() throws Exception {
        server.registerInvite("MUM1234", "Mum");
        server.registerInvite("DAD1234", "Dad");
        server.registerInvite("GRA1234", "Gran");
        ParentConnectActivity activity = Robolectric.buildActivity(ParentConnectActivity.class).setup().get();

        // without the full version the button opens the cart
        ShadowDialog.reset();
        userClick(activity.findViewById(R.id.FabParentAdd));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogBuy);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TAG));
        ShadowDialog.getLatestDialog().dismiss();

        // Owning ITEM_PCKG_1 makes the add button open the connect dialog instead of the cart.
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        connect(activity, "MUM1234", "Mum");
        connect(activity, "DAD1234", "Dad");

        ListView list = activity.findViewById(R.id.ListViewParents);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 holds Dad, so the list keeps the order in which parents were connected.
        assertEquals("Dad", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.TextViewParentName)).getText().toString());

        userClick(activity.findViewById(R.id.FabParentAdd));
        // The third click shows the limit toast and opens no dialog.
        assertEquals(activity.getString(R.string.msg_max_connected_parents), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TAG));
        List<ConnectedParent> parents = PrefManager.getInstance().getConnectedParents();
        assertEquals(2, parents.size());
        assertEquals("Mum", parents.get(0).getParentName());
    }

    /**
     * Types the invite, sends it with the connect button and waits until the confirmation shows
     * the parent's name. Then it presses the same button again, which must close the dialog.
     */
    private void connect(ParentConnectActivity activity, String hash, String name) throws Exception {
        userClick(activity.findViewById(R.id.FabParentAdd));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.EditTextParentInviteHash)).setText(hash);
        userClick(view.findViewById(R.id.ButtonParentConnect));
        TextView connected = view.findViewById(R.id.TextConnected);
        assertTrue(waitFor(() -> connected.getVisibility() == View.VISIBLE));
        assertTrue(connected.getText().toString().contains(name));
        userClick(view.findViewById(R.id.ButtonParentConnect));
        Dialog window = dialog.getDialog();
        // The dialog counts as closed whether it is already gone or only hidden.
        assertTrue(window == null || !window.isShowing());
    }

}
