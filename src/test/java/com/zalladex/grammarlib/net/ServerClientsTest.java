/*
 * Sends requests through the app's REST clients and managers to the server that AppTest provides,
 * then checks the replies and the state they leave. Every client answers asynchronously through a
 * listener. Each test therefore puts the listener's value in an AtomicReference and polls it with
 * waitFor before asserting. The leaderboard test posts results through the post helper, then
 * fetches one board. The last test stops the server first to reach the clients' error path.
 */
package com.zalladex.grammarlib.net;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.AccountManager;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.PurchaseManager;
import com.zalladex.grammarlib.model.GameLeaderboard;
import com.zalladex.grammarlib.model.Purchase;
import com.zalladex.grammarlib.net.msg.GameLeaderboardRequest;
import com.zalladex.grammarlib.net.msg.UserAccountRequest;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's network clients against the server replacement. */
public class ServerClientsTest extends AppTest {

    @Test
    public void postedGameResultsComeBackOrderedByPoints() throws Exception {
        // The first argument picks the board: two results go to 1 and Cid's higher score goes to
        // 2, so fetching board 1 must leave Cid out.
        post(new GameLeaderboardRequest(1, "Ann", 120, "US", "", "device-a", 1, 30000));
        post(new GameLeaderboardRequest(1, "Bob", 300, "US", "", "device-b", 1, 25000));
        post(new GameLeaderboardRequest(2, "Cid", 999, "US", "", "device-c", 1, 25000));

        // An AtomicReference lets the lambda store a value that waitFor then reads; a plain local
        // variable could not be assigned inside the lambda.
        AtomicReference<String> body = new AtomicReference<>();
        GameLeaderboardRestClient client = new GameLeaderboardRestClient(AppLib.getContext());
        client.setOnResponseRetrievedListener((ok, content, response) -> body.set(content));
        client.getLeaderboard(1, 0);
        assertTrue(waitFor(() -> body.get() != null));

        // The reply body is a JSON array, which Gson parses into GameLeaderboard objects.
        GameLeaderboard[] board = new Gson().fromJson(body.get(), GameLeaderboard[].class);
        assertEquals(2, board.length);
        // Bob's 300 points come ahead of Ann's 120, so the board is ordered by points, highest
        // first.
        assertEquals("Bob", board[0].getNickname());
        assertEquals("Ann", board[1].getNickname());
    }

    @Test
    public void anActivationKeyIsRefusedAndNothingUnlocks() throws Exception {
        AtomicReference<Integer> result = new AtomicReference<>();
        ActivationKeyManager keys = ActivationKeyManager.getInstance();
        // The listener receives an Integer, a string resource id that names the outcome.
        keys.setOnActivateKeyOnServerListener(result::set);
        keys.activateKey("SCH1234567890");
        assertTrue(waitFor(() -> result.get() != null));

        // The refusal comes back as R.string.key_not_dound, under the resource name as spelled.
        assertEquals(R.string.key_not_dound, (int) result.get());
        // After the refusal no key is kept and the full product stays locked.
        assertNull(keys.getActivationKey());
        assertFalse(ProdManager.hasFullProduct());
    }

    @Test
    public void aRegisteredPurchaseGetsNoLicenceAndLeavesTheQueue() throws Exception {
        // This Purchase is the app's model class, not Play Billing's; it takes a token, a SKU and
        // a purchase time.
        PurchaseManager.getInstance().handlePurchasesFromIAP(Arrays.asList(
                new Purchase("token-1", ProdManager.ITEM_PCKG_1, 1700000000000L)));
        // Both conditions must hold: the user has a GUID, and the stored purchase list is null or
        // empty, meaning the purchase has left the queue.
        assertTrue(waitFor(() -> AppLib.getUser_2().getUserGuid() != null
                && (PrefManager.getInstance().getPurchases() == null || PrefManager.getInstance().getPurchases().isEmpty())));
        // Even so, no licence token was saved.
        assertNull(PrefManager.getInstance().getLicenceToken());
    }

    @Test
    public void aNetworkErrorReachesTheCallersErrorBranch() throws Exception {
        // Stopping the server first makes the request fail at the connection instead of getting a
        // server reply.
        server.stop();
        AtomicReference<Boolean> success = new AtomicReference<>();
        AccountManager accounts = new AccountManager(AppLib.getContext());
        accounts.setOnResponseRetrievedListener((ok, body) -> success.set(ok));
        // Only the name is given; the other fields and the second argument are null.
        accounts.createAccount(new UserAccountRequest("Ann", null, null, null, null), null);
        assertTrue(waitFor(() -> success.get() != null));
        // The listener is called with false, and no user GUID is set.
        assertFalse(success.get());
        assertNull(AppLib.getUser_2().getUserGuid());
    }

    /**
     * Posts one result and waits for the listener. Asserting success here makes a failed post fail
     * the test at once, instead of showing up later as a wrong board.
     */
    private void post(GameLeaderboardRequest request) throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        GameLeaderboardRestClient client = new GameLeaderboardRestClient(AppLib.getContext());
        client.setOnResponseRetrievedListener((ok, content, response) -> done.set(ok));
        client.postResult(request);
        assertTrue(waitFor(() -> done.get() != null));
        assertTrue(done.get());
    }
}
