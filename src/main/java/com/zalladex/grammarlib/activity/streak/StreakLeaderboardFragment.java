/*
 * Shows a streak leaderboard loaded from a server, lets the user submit their streak score, and
 * keeps a header with the user's rank, nickname, best points and highest earned badge.
 * onViewCreated binds the views and two REST clients, one for submitting and one for loading, then
 * loads the list for the weekly filter. Filter clicks change currentMode and reload, and the mode
 * decides the days and level sent with the request. A successful submit reloads the list, and
 * renderList passes the rank of the row matching the user's nickname to updateHeader; every other
 * caller passes -1, which shows "--".
 */
package com.zalladex.grammarlib.activity.streak;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.activity.dialog.DialogEnterName;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.enums.EnumStreakBadge;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.HttpHelper;
import com.zalladex.grammarlib.model.GameLeaderboard;
import com.zalladex.grammarlib.model.User;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.GameLeaderboardRestClient;
import com.zalladex.grammarlib.net.msg.GameLeaderboardRequest;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * Both the three filter buttons and the submit button send their clicks to onClick, which tells
 * them apart by view id.
 */
public class StreakLeaderboardFragment extends Fragment implements View.OnClickListener {

    /**
     * Each mode maps to query values in loadLeaderboard: WEEK sends 7 days and the user's badge
     * level, OVERALL sends 0 days and the user's level, GLOBAL sends 0 days and level 0.
     */
    private static final int MODE_WEEK = 0;
    private static final int MODE_OVERALL = 1;
    private static final int MODE_GLOBAL = 2;

    private LinearLayout listContainer;
    private ProgressBar progressBar;
    private ProgressBar pbSubmit;
    private TextView tEmpty;

    private LinearLayout bFilterWeek, bFilterMonth, bFilterAll;
    private ImageView iFilterWeek, iFilterMonth, iFilterAll;
    private TextView tFilterWeek, tFilterMonth, tFilterAll;
    private Button bSubmit;

    /**
     * Starts at WEEK to match the week button that onViewCreated marks as selected; only
     * setFilterMode changes it.
     */
    private int currentMode = MODE_WEEK;
    /**
     * Replaced only when a load returns a non-empty array; Arrays.asList gives a fixed-size list
     * backed by the parsed array, and renderList reads it in server order.
     */
    private List<GameLeaderboard> list;

    /**
     * Submitting and loading each set a response listener on their client before sending, so
     * keeping two clients keeps those listeners apart.
     */
    private GameLeaderboardRestClient submitClient;
    private GameLeaderboardRestClient loadClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_streak_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listContainer = view.findViewById(R.id.ContStreakLeaderboardList);
        progressBar = view.findViewById(R.id.ProgressBarStreakLeaderboard);
        pbSubmit = view.findViewById(R.id.ProgressBarSubmit);
        tEmpty = view.findViewById(R.id.TextEmpty);
        tEmpty.setTypeface(AppLib.typefaceBold);

        // Filter buttons
        bFilterWeek = view.findViewById(R.id.ButtonFilterWeek);
        iFilterWeek = view.findViewById(R.id.ImageFilterWeek);
        tFilterWeek = view.findViewById(R.id.TextFilterWeek);
        tFilterWeek.setTypeface(AppLib.typefaceBold);
        bFilterWeek.setOnClickListener(this);
        bFilterWeek.setSelected(true);

        bFilterMonth = view.findViewById(R.id.ButtonFilterMonth);
        iFilterMonth = view.findViewById(R.id.ImageFilterMonth);
        tFilterMonth = view.findViewById(R.id.TextFilterMonth);
        tFilterMonth.setTypeface(AppLib.typefaceBold);
        bFilterMonth.setOnClickListener(this);

        bFilterAll = view.findViewById(R.id.ButtonFilterAll);
        iFilterAll = view.findViewById(R.id.ImageFilterAll);
        tFilterAll = view.findViewById(R.id.TextFilterAll);
        tFilterAll.setTypeface(AppLib.typefaceBold);
        bFilterAll.setOnClickListener(this);
        // The global filter always shows the cup image, while the week and month images come from
        // the user's badge in updateFilterBadges.
        iFilterAll.setImageResource(R.drawable.streak_white_cup);
        iFilterAll.setVisibility(View.VISIBLE);

        // Must run after iFilterWeek and iFilterMonth are bound, because updateFilterBadges
        // returns early while either is null.
        updateFilterBadges();

        // Submit button
        bSubmit = view.findViewById(R.id.ButtonSubmitStreak);
        bSubmit.setTypeface(AppLib.typefaceBold);
        bSubmit.setOnClickListener(this);

        // Labels
        TextView tRankLabel = view.findViewById(R.id.TextYourRankLabel);
        tRankLabel.setTypeface(AppLib.typefaceNormal);

        TextView tHallTitle = view.findViewById(R.id.TextHallTitle);
        tHallTitle.setTypeface(AppLib.typefaceBold);

        // REST clients
        submitClient = new GameLeaderboardRestClient(getActivity());
        loadClient = new GameLeaderboardRestClient(getActivity());

        // The header shows "--" as rank until a rendered list contains the user's nickname.
        updateSubmitButtonLabel();
        updateHeader(-1);
        loadLeaderboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads streak points, badge level and nickname on every return to the fragment; the
        // header rank goes back to "--" until the next renderList.
        updateSubmitButtonLabel();
        updateFilterBadges();
        updateHeader(-1);
    }


    /**
     * Checks connectivity before anything else; with no nickname the dialog is opened and the
     * submit only happens once it closes with a nickname set.
     */
    private void onSubmitClicked() {
        if (!HttpHelper.isConnected(getActivity())) {
            ToastHandler.showToast(getActivity(), getString(R.string.msg_no_net), Toast.LENGTH_SHORT);
            return;
        }

        User user = AppLib.getUser_2();
        if (user.getNick() == null || user.getNick().isEmpty()) {
            openDialogEnterUserName();
        } else {
            submitResult(user.getNick());
        }
    }

    private void openDialogEnterUserName() {
        DialogEnterName dialog = new DialogEnterName();
        // The listener checks the nickname again, so closing the dialog without entering one
        // submits nothing.
        dialog.setOnFragmentClosedListener(new AbstractDialogFragment.OnFragmentClosedListener() {
            @Override
            public void onClosed() {
                User user = AppLib.getUser_2();
                if (user.getNick() != null && !user.getNick().isEmpty()) {
                    updateHeader(-1);
                    submitResult(user.getNick());
                }
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "tag_dialog_enter_user_info");
    }

    private void submitResult(String nick) {
        // The device's ANDROID_ID and the nickname are both handed to StreakManager to build the
        // request.
        String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        GameLeaderboardRequest msg = StreakManager.getInstance().buildLeaderboardRequest(nick, androidId);
        // A null request means the current streak is not eligible; the user gets a toast and no
        // network call is made.
        if (msg == null) {
            ToastHandler.showToast(getActivity(), getString(R.string.streak_submit_not_eligible), Toast.LENGTH_SHORT);
            return;
        }

        // INVISIBLE rather than GONE keeps the button's space in the layout while the spinner
        // shows.
        pbSubmit.setVisibility(View.VISIBLE);
        bSubmit.setVisibility(View.INVISIBLE);

        submitClient.setOnResponseRetrievedListener((success, message, response) -> {
            // The response can arrive after the fragment is detached; without this guard getString
            // and getResources below would fail.
            if (getActivity() == null) return;
            // The button is restored on failure as well as success. Only success marks it as
            // submitted and disables it, so a failed submit can be retried.
            pbSubmit.setVisibility(View.GONE);
            bSubmit.setVisibility(View.VISIBLE);

            if (success) {
                bSubmit.setText(R.string.streak_score_submitted);
                bSubmit.setTextColor(Helper.getColor(getContext(), R.color.button_green));
                // setCompoundDrawables draws using the drawable's own bounds, so the check mark is
                // sized to 30 by 24 dp first.
                Drawable dCheck = getResources().getDrawable(R.drawable.done);
                dCheck.setBounds(0, 0, Helper.dpToPx(30), Helper.dpToPx(24));
                bSubmit.setCompoundDrawables(dCheck, null, null, null);
                // Success: disable button and refresh leaderboard
                String msgText = getString(R.string.streak_submit_success, message);
                ToastHandler.showToast(getActivity(), msgText, Toast.LENGTH_LONG);
                // onResume later calls updateSubmitButtonLabel, which rewrites this label and
                // re-enables the button whenever points are above zero.
                bSubmit.setEnabled(false);
                loadLeaderboard(); // Refresh to show new score
            } else {
                ToastHandler.showToast(getActivity(), getString(R.string.msg_error_network), Toast.LENGTH_SHORT);
            }
        });
        submitClient.postResult(msg);
    }

    /**
     * With zero or negative points the button is disabled with the empty label; with 12 points the
     * label is formatted with 12 and the button is enabled.
     */
    private void updateSubmitButtonLabel() {
        int streakPoints = StreakManager.getInstance().getStreakPoints();
        if (streakPoints <= 0) {
            bSubmit.setText(getString(R.string.streak_submit_button_empty));
            bSubmit.setEnabled(false);
        } else {
            bSubmit.setText(getString(R.string.streak_submit_button_with_points, streakPoints));
            bSubmit.setEnabled(true);
        }
    }

    // ==================== Load Leaderboard ====================

    private void loadLeaderboard() {
        // Without a connection the spinner, list and empty text are left as they were.
        if (!HttpHelper.isConnected(getActivity())) {
            ToastHandler.showToast(getActivity(), getString(R.string.msg_no_net), Toast.LENGTH_SHORT);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Old rows stay in the container but hidden; renderList clears them only when new data
        // arrives.
        listContainer.setVisibility(View.INVISIBLE);
        tEmpty.setVisibility(View.GONE);

        loadClient.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean success, String body, Response response) {
                if (getActivity() == null) return;

                progressBar.setVisibility(View.GONE);

                if (!success) {
                    tEmpty.setText(getString(R.string.msg_error_network));
                    tEmpty.setVisibility(View.VISIBLE);
                    return;
                }

                // Anything that is not a JSON array is treated as an error
                if ((body == null) || !body.trim().startsWith("[")) {
                    tEmpty.setText(getString(R.string.msg_error_network));
                    tEmpty.setVisibility(View.VISIBLE);
                    return;
                }

                try {
                    Gson gson = new Gson();
                    // Malformed JSON makes Gson throw, which the catch below turns into the error
                    // message.
                    GameLeaderboard[] results = gson.fromJson(body, GameLeaderboard[].class);

                    // For "[]" the empty message shows while the container stays hidden and the
                    // previous list is kept.
                    if (results != null && results.length > 0) {
                        list = Arrays.asList(results);
                        renderList();
                    } else {
                        tEmpty.setText(getString(R.string.streak_leaderboard_empty));
                        tEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Only the exception's string form is reported, wrapped in a new exception
                    // with a fixed prefix.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error parsing streak leaderboard: " + e));
                    tEmpty.setText(getString(R.string.msg_error_network));
                    tEmpty.setVisibility(View.VISIBLE);
                }
            }
        });

        // gameId=StreakManager.GAME_ID_STREAK_LEADERBOARD, days=(week 7, else 0), level=(global 0, else streak badge level)
        int days = (currentMode == MODE_WEEK) ? 7 : 0;
        // For example, in MODE_GLOBAL with badge level 4 the request is getLeaderboard(gameId, 0,
        // 0), and in MODE_OVERALL it is getLeaderboard(gameId, 0, 4).
        int gameId = StreakManager.GAME_ID_STREAK_LEADERBOARD;
        int level = (currentMode != MODE_GLOBAL) ? StreakManager.getInstance().getCurrentBadgeLevel() : 0;
        loadClient.getLeaderboard(gameId, days, level);
    }

    /**
     * Rank is the position in the server's array plus one, so the server's order decides the
     * ranking.
     */
    private void renderList() {
        listContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int rank = 0;
        User user = AppLib.getUser_2();
        String myNick = user.getNick();
        int myRank = -1;

        for (int i = 0; i < list.size(); i++) {
            GameLeaderboard entry = list.get(i);
            rank = i + 1;

            View itemView = inflater.inflate(R.layout.item_streak_leaderboard, listContainer, false);

            TextView tRank = itemView.findViewById(R.id.TextRank);
            TextView tNick = itemView.findViewById(R.id.TextNick);
            TextView tPoints = itemView.findViewById(R.id.TextPoints);
            ImageView iBadge = itemView.findViewById(R.id.ImageBadge);

            tRank.setTypeface(AppLib.typefaceBold);
            tNick.setTypeface(AppLib.typefaceNormal);
            tPoints.setTypeface(AppLib.typefaceBold);

            tRank.setText(String.valueOf(rank));
            tNick.setText(entry.getNickname());
            // Points are formatted with the device locale, which decides the digits shown.
            tPoints.setText(String.format(Locale.getDefault(), "%d", entry.getPoints()));

            // Badge based on level (streak badge level from backend)
            int serverLevel = entry.getLevel(); // 1-based from server
            // A server level of 1 maps to badge index 0; when fromIndex yields null, such as for
            // level 0, the badge is hidden below.
            EnumStreakBadge badge = EnumStreakBadge.fromIndex(serverLevel - 1);
            if (badge != null) {
                iBadge.setImageResource(badge.badgeImageResId);
                iBadge.setVisibility(View.VISIBLE);
            } else {
                iBadge.setVisibility(View.GONE);
            }

            // Highlight my row
            if (myNick != null && myNick.equalsIgnoreCase(entry.getNickname())) {
                itemView.setBackgroundColor(Helper.getColor(getActivity(), R.color.streak_leaderboard_me));
                myRank = rank;
            }

            listContainer.addView(itemView);
        }

        listContainer.setVisibility(View.VISIBLE);
        // myRank stays -1 when no row matches, and updateHeader then shows "--".
        updateHeader(myRank);
    }

    // ==================== Header ====================

    private void updateHeader(int myRank) {
        // getView is null before the view exists or after it is destroyed, so the header is
        // skipped then.
        View root = getView();
        if (root == null) return;
        TextView tRank = root.findViewById(R.id.TextHeaderRank);
        TextView tNickname = root.findViewById(R.id.TextHeaderNickname);
        TextView tPoints = root.findViewById(R.id.TextHeaderPoints);
        ImageView iBadge = root.findViewById(R.id.ImageHeaderBadge);

        tRank.setTypeface(AppLib.typefaceBold);
        tNickname.setTypeface(AppLib.typefaceBold);
        tPoints.setTypeface(AppLib.typefaceNormal);

        if (myRank > 0) {
            tRank.setText(String.valueOf(myRank));
        } else {
            tRank.setText("--");
        }

        User user = AppLib.getUser_2();
        if (user.getNick() != null && !user.getNick().isEmpty()) {
            tNickname.setText(user.getNick());
        } else {
            tNickname.setText(R.string.streak_leaderboard_no_nickname);
        }

        // The header shows the best total points, while the submit button label shows the current
        // streak points.
        tPoints.setText(String.valueOf(StreakManager.getInstance().getStreakData().getBestTotalPoints()));

        // Highest earned badge (largest index)
        StreakManager mgr = StreakManager.getInstance();
        // Scans every badge and keeps the largest index the user has earned, so -1 means none was
        // earned.
        int highestBadgeIndex = -1;
        for (EnumStreakBadge b : EnumStreakBadge.values()) {
            if (mgr.hasBadge(b.index) && b.index > highestBadgeIndex) {
                highestBadgeIndex = b.index;
            }
        }
        if (highestBadgeIndex >= 0) {
            EnumStreakBadge[] badges = EnumStreakBadge.values();
            iBadge.setImageResource(badges[highestBadgeIndex].badgeImageResId);
            iBadge.setVisibility(View.VISIBLE);
        } else {
            // No badge earned: show the HATCHLING_KEEPER image as fallback
            iBadge.setImageResource(EnumStreakBadge.HATCHLING_KEEPER.badgeShImageResId);
            iBadge.setVisibility(View.VISIBLE);
        }
    }

    // ==================== Filters ====================

    @Override
    public void onClick(View v) {
        // A single 500 ms window covers all four buttons, so a filter tap followed quickly by a
        // submit tap drops the second.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if (id == R.id.ButtonFilterWeek) {
            setFilterMode(MODE_WEEK);
        } else if (id == R.id.ButtonFilterMonth) {
            setFilterMode(MODE_OVERALL);
        } else if (id == R.id.ButtonFilterAll) {
            setFilterMode(MODE_GLOBAL);
        } else if (id == R.id.ButtonSubmitStreak) {
            onSubmitClicked();
        }
    }

    /**
     * Exactly one filter button ends up selected, and the list reloads even when the same mode is
     * chosen again.
     */
    private void setFilterMode(int mode) {
        currentMode = mode;
        bFilterWeek.setSelected(mode == MODE_WEEK);
        bFilterMonth.setSelected(mode == MODE_OVERALL);
        bFilterAll.setSelected(mode == MODE_GLOBAL);
        loadLeaderboard();
    }

    private void updateFilterBadges() {
        // Returns early if called before onViewCreated has bound the filter images.
        if (iFilterWeek == null || iFilterMonth == null) return;
        int serverLevel = StreakManager.getInstance().getCurrentBadgeLevel();
        // Server level is 1-based, EnumStreakBadge is 0-based
        EnumStreakBadge badge = EnumStreakBadge.fromIndex(serverLevel - 1);
        // When no badge matches the level, the images keep whatever the layout gave them.
        if (badge != null) {
            iFilterWeek.setImageResource(badge.badgeImageResId);
            iFilterWeek.setVisibility(View.VISIBLE);
            iFilterMonth.setImageResource(badge.badgeImageResId);
            iFilterMonth.setVisibility(View.VISIBLE);
        }
    }

    // ==================== State ====================

    private long mLastClickTime = 0;
}
