/*
 * Runs the streak screen: the current challenge state, the score, a milestone progress bar, a map
 * of dinosaur nodes, a badges tab and a hall tab that hosts a leaderboard fragment. onCreate
 * handles a reactivation request from a notification and then builds the views and the map. Each
 * onResume reloads StreakManager, listens for status changes until onPause, and calls refreshAll,
 * which re-evaluates expiry, redraws everything and may raise timezone or completion dialogs.
 * Clicks go through one debounced onClick that calls StreakManager and then refreshAll. A pending
 * flag carries a trip to the system notification settings over to the next onResume.
 */
package com.zalladex.grammarlib.activity.streak;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.RatingPanelController;
import com.zalladex.grammarlib.activity.dialog.DialogOk;
import com.zalladex.grammarlib.activity.dialog.DialogYesNo2;
import com.zalladex.grammarlib.config.AppRatingManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.ZooManager;
import com.zalladex.grammarlib.config.enums.EnumDynos;
import com.zalladex.grammarlib.config.enums.EnumStreakBadge;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;
import com.zalladex.grammarlib.model.StreakNodeData;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity serves as the click listener for every button and image on the screen, and onClick
 * tells them apart by view id.
 */
public class StreakActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iStreakCancel, iStreakFreeze, iMoveUp;
    private Button bMain, bBadges, bHall, bStartStreak;
    private TextView tvStatus, tvTestStatus, tvScoreLabel, tvScoreVal;
    private TextView tvBestScoreLabel, tvBestScoreVal;
    private LinearLayout contMain, contBadges, contHall;
    private RelativeLayout contStreakInitial, contStreakRunning;
    private ScrollView scrollViewContainer;
    private StreakManager streakManager;
    private StreakMapHelper mapHelper;
    /**
     * Tab buttons, in the order main, badges, hall; selectTab walks all of them to clear the
     * highlight before it marks the chosen one.
     */
    private Button[] streakButtons;
    /**
     * Content containers in the same order as streakButtons; selectTab hides all of them and then
     * shows only the one passed in.
     */
    private View[] contentViews;

    /**
     * Lazy-build flags for the badges and hall tabs. selectTab builds a tab's content only while
     * its flag is false. onResume and refreshAll reset badgesLoaded so badges are rebuilt with the
     * current unlock state. Nothing in this class resets hallLoaded, so the leaderboard fragment
     * is added once per activity instance.
     */
    private boolean badgesLoaded = false;
    private boolean hallLoaded = false;
    // Set when the user is sent to the system notification settings, so that
    // onResume() can turn streak notifications ON if they were allowed there.
    private boolean pendingNotificationSettingsReturn = false;

    private boolean tzDialogShown = false;

    /**
     * StreakManager may report a status change from any thread, so the refresh is posted to the UI
     * thread. It is skipped once the activity is finishing or destroyed, because refreshAll
     * touches views and shows dialogs. The listener is added in onResume and removed in onPause,
     * so it only fires while the screen is in the foreground.
     */
    private final StreakManager.StreakStatusListener statusListener = () -> {
        if (!isFinishing() && !isDestroyed()) {
            runOnUiThread(this::refreshAll);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();

        setContentView(R.layout.activity_streak);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        // The reactivation request is handled before buildView and buildMap, so the first render
        // already shows the restarted or opted-in state. The dialog below is only shown when that
        // handler really changed something.
        streakManager = StreakManager.getInstance();
        boolean justReactivated = handleReactivateFromNotification();

        buildView();
        buildMap();

        if (justReactivated) {
            openDialogOk(getString(R.string.streak_reactivated));
        }
    }

    /**
     * Returns true only when it restarts a cancelled or expired streak, or opts in a user who had
     * not opted in. For any other opted-in status it returns false and leaves the streak as it is.
     * The extras are removed from the intent so that rotation or task reuse cannot act on the same
     * request twice.
     */
    private boolean handleReactivateFromNotification() {
        Intent intent = getIntent();
        if (intent == null || !intent.getBooleanExtra("reactivate_streak", false)) {
            return false;
        }
        // Consume the flag so rotation or task reuse doesn't re-trigger.
        intent.removeExtra("reactivate_streak");

        // Record that the bonus nut offer was made today.
        if (intent.getBooleanExtra("bonus_nut_offer", false)) {
            intent.removeExtra("bonus_nut_offer");
            ZooManager.getInstance().setBonusNutOfferedToday();
        }

        // Reloads before reading the status, so the restart-or-opt-in decision uses fresh state
        // and not whatever StreakManager held in memory.
        streakManager.reload();
        EnumStreakStatus status = streakManager.getStatus();
        if (status == EnumStreakStatus.CANCELLED || status == EnumStreakStatus.EXPIRED) {
            streakManager.restartStreak();
            return true;
        } else if (!streakManager.hasOptedIn()) {
            streakManager.optIn();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with addStatusListener in onResume, so the same listener object is never
        // registered twice across pause and resume cycles.
        streakManager.removeStatusListener(statusListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload comes before the listener is registered and before refreshAll, so the first
        // redraw after resuming reads current data.
        streakManager.reload();
        streakManager.addStatusListener(statusListener);
        badgesLoaded = false; // Force badges to reload in case the user just unlocked a milestone

        // Back from the system notification settings: if notifications are now allowed,
        // turn streak notifications ON.
        if (pendingNotificationSettingsReturn) {
            pendingNotificationSettingsReturn = false;
            if (NotificationPermissionManager.areNotificationsEnabled()) {
                PrefManager.getInstance().setStreakNotificationsEnabled(true);
            }
        }

        refreshAll();
    }

    private void buildView() {
        scrollViewContainer = findViewById(R.id.ScrollViewAnimalsList);
        // Tapping the header image opens the streak info dialog through onClick.
        findViewById(R.id.ImgStreakHeader).setOnClickListener(this);

        tvStatus = findViewById(R.id.StreakStatus);
        tvStatus.setTypeface(AppLib.typefaceNormal);
        tvTestStatus = findViewById(R.id.StreakTestStatus);
        tvTestStatus.setTypeface(AppLib.typefaceCondensedMedium);
        tvScoreLabel = findViewById(R.id.StreakScoreLabel);
        tvScoreLabel.setTypeface(AppLib.typefaceCondensedMedium);
        tvScoreVal = findViewById(R.id.StreakScoreValue);
        tvScoreVal.setTypeface(AppLib.typefaceCondensedMedium);
        tvBestScoreLabel = findViewById(R.id.TextViewBestScoreLabel);
        tvBestScoreLabel.setTypeface(AppLib.typefaceCondensedMedium);
        tvBestScoreVal = findViewById(R.id.TextViewBestScoreValue);
        tvBestScoreVal.setTypeface(AppLib.typefaceCondensedMedium);

        contStreakInitial = findViewById(R.id.StreakInitialContainer);
        contStreakRunning = findViewById(R.id.StreakRunningContainer);

        bMain = findViewById(R.id.ButtonMain);
        bMain.setOnClickListener(this);
        bBadges = findViewById(R.id.ButtonBadges);
        bBadges.setOnClickListener(this);
        bHall = findViewById(R.id.ButtonHall);
        bHall.setOnClickListener(this);
        bStartStreak = findViewById(R.id.ButtonStreakStart);
        bStartStreak.setOnClickListener(this);
        bStartStreak.setTypeface(AppLib.typefaceBold);
        iMoveUp = findViewById(R.id.ButtonMoveUp);
        iMoveUp.setOnClickListener(this);

        iStreakCancel = findViewById(R.id.ButtonStreakCancel);
        iStreakCancel.setOnClickListener(this);
        iStreakFreeze = findViewById(R.id.ButtonStreakFreeze);
        iStreakFreeze.setOnClickListener(this);

        streakButtons = new Button[]{bMain, bBadges, bHall};

        contMain = findViewById(R.id.ContMain);
        contBadges = findViewById(R.id.ContBadges);
        contHall = findViewById(R.id.ContHall);
        contentViews = new View[]{contMain, contBadges, contHall};

        // The main tab is chosen first. selectTab only builds content for the badges and hall
        // tabs, so no lazy loading runs during onCreate.
        selectTab(bMain, contMain);
    }

    /**
     * Redraws the status area. Showing the initial container or the running container depends only
     * on showStartChallengeButton. The status-specific text is chosen afterwards. SUSPENDED
     * returns early with the bar and score row hidden. Every other status reaches the closing
     * lines that make them visible again, which undoes a SUSPENDED render that happened before.
     */
    private void updateUI() {
        EnumStreakStatus status = streakManager.getStatus();
        int streakDays = streakManager.getDisplayStreakDays();
        int points = streakManager.getStreakPoints();

        tvScoreVal.setText(String.valueOf(points));

        int bestTotal = streakManager.getStreakData().getBestTotalPoints();
        tvBestScoreVal.setText(String.valueOf(bestTotal));

        // Exactly one of the two containers is visible after this branch, whatever the status.
        if (streakManager.showStartChallengeButton()) {
            contStreakInitial.setVisibility(View.VISIBLE);
            contStreakRunning.setVisibility(View.GONE);
        } else {
            contStreakInitial.setVisibility(View.GONE);
            contStreakRunning.setVisibility(View.VISIBLE);
        }

        // Button states come from the same checks that onClick repeats before it opens a dialog,
        // so a button that is shown as enabled and one that actually works stay in step.
        setButtonEnabled(iStreakCancel, canCancel(status));
        setButtonEnabled(iStreakFreeze, canFreeze(status));

        // Update streak progress
        ProgressBar bar = findViewById(R.id.StreakProgress);
        setProgressBar(bar, streakDays);

        // Made visible on every redraw, because the SUSPENDED branch hides it and a later status
        // must show it again.
        tvTestStatus.setVisibility(View.VISIBLE);

        int nextMilestone = streakManager.getNextMilestone();
        // A positive next milestone means one is still ahead. For example, with 5 streak days and
        // a next milestone of 7, the progress string is formatted with 5 and 7. A value of 0 or
        // less means every milestone is done, and the completion text is shown.
        if (nextMilestone > 0) {
            tvStatus.setText(String.format(getString(R.string.t_streak_status_progress), streakDays, nextMilestone));
        } else {
            tvStatus.setText(getString(R.string.t_streak_status_complete));
        }

        TextView tvFreezeCount = findViewById(R.id.TextViewFreezeCount);
        tvFreezeCount.setTypeface(AppLib.typefaceNormal);
        tvFreezeCount.setText(String.valueOf(streakManager.getFreezeCountAvailable()));
        TextView tvInitialMessage = findViewById(R.id.StreakInitialMessage);
        tvInitialMessage.setTypeface(AppLib.typefaceNormal);

        if (status == EnumStreakStatus.ACTIVE) {
            if (streakManager.hasCompletedTestToday()) {
                String doneText = getString(R.string.t_streak_today_done);
                SpannableString span = new SpannableString("\u2714 " + doneText); // ✔
                // The green span covers only characters 0 and 1, the check mark and the space
                // after it, so the status text that follows keeps the view's own color.
                span.setSpan(new ForegroundColorSpan(0xFF00FF00), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTestStatus.setText(span);
            } else {
                tvTestStatus.setText("\u26A0\uFE0F" + getString(R.string.t_streak_today_pending)); // ⚠ (with variant selector)
            }
        } else if (status == EnumStreakStatus.INACTIVE && streakManager.hasOptedIn()) {
            tvTestStatus.setText(getString(R.string.t_streak_continue_prompt));
        } else if (status == EnumStreakStatus.FREEZED) {
            // Both days are integers in YYYYMMDD form, so comparing them as numbers follows
            // calendar order. An equal target means the freeze covers today, a larger one means a
            // freeze still to come, and a smaller one means the frozen day is over and today's
            // test is expected.
            int targetDay = streakManager.getFreezeTargetDay();
            int today = streakManager.getTodayYYYYMMDD();
            tvTestStatus.setText("\u2744\uFE0F "); // ❄️ (with variant selector)
            if (targetDay == today) {
                tvTestStatus.append(getString(R.string.t_streak_frozen_for_today));
            } else if (targetDay > today) {
                tvTestStatus.append(getString(R.string.t_streak_frozen_for_tomorrow));
            } else {
                tvTestStatus.append(getString(R.string.t_streak_frozen_test_today));
            }
        } else if (status == EnumStreakStatus.EXPIRED) {
            int lastMilestoneDays = streakManager.getLastMilestoneStartDays();
            // A positive value means at least one milestone was reached before the streak ended,
            // and that day count goes into the message. Otherwise a message with no number is
            // used.
            if (lastMilestoneDays > 0) {
                tvInitialMessage.setText(getString(R.string.streak_ended, lastMilestoneDays));
            } else {
                tvInitialMessage.setText(R.string.streak_ended_no_milestone);
            }
            tvInitialMessage.setVisibility(View.VISIBLE);
        } else if (status == EnumStreakStatus.CANCELLED) {
            tvInitialMessage.setText(R.string.streak_cancelled_message);
            tvInitialMessage.setVisibility(View.VISIBLE);
        } else if (status == EnumStreakStatus.SUSPENDED) {
            // SUSPENDED replaces the progress text, hides the test line, bar and score row,
            // disables both action buttons and forces the running container, then returns so the
            // closing lines cannot show the bar again.
            tvStatus.setText(getString(R.string.streak_suspended_message));
            tvTestStatus.setVisibility(View.GONE);
            bar.setVisibility(View.GONE);
            findViewById(R.id.StreakScoreRow).setVisibility(View.GONE);
            setButtonEnabled(iStreakCancel, false);
            setButtonEnabled(iStreakFreeze, false);
            contStreakInitial.setVisibility(View.GONE);
            contStreakRunning.setVisibility(View.VISIBLE);
            return;
        } else {
            // Reached only by statuses that none of the branches above match, for example INACTIVE
            // before the user has opted in.
            tvInitialMessage.setVisibility(View.GONE);
        }
        bar.setVisibility(View.VISIBLE);
        findViewById(R.id.StreakScoreRow).setVisibility(View.VISIBLE);
    }

    /**
     * Fills the bar for the stretch between the previous milestone and the next one. Sitting
     * exactly on a milestone day, or being past the last one, shows a full bar as 1 of 1. Example
     * with milestones 3, 7 and 14 and 10 streak days: the next milestone is 14, the previous one
     * is 7, the range is 7 and the progress is 3, so the bar shows 3 of 7.
     */
    private void setProgressBar(ProgressBar bar, int streakDays) {
        int nextMilestone = streakManager.getNextMilestone();

        // Check if we're sitting ON a milestone (n days) — show full green bar
        for (EnumStreakBadge badge : EnumStreakBadge.values()) {
            if (badge.milestoneDays == streakDays) {
                bar.setMax(1);
                bar.setProgress(1);
                return;
            }
        }

        if (nextMilestone > 0) {
            // Find the previous milestone
            int previousMilestone = 0;
            // Walks the badges in declaration order and keeps the last milestone before the first
            // one at or above nextMilestone. This gives the previous milestone when the badges are
            // declared in ascending day order, and 0 when the next milestone is the first one.
            for (EnumStreakBadge badge : EnumStreakBadge.values()) {
                if (badge.milestoneDays >= nextMilestone) break;
                previousMilestone = badge.milestoneDays;
            }
            int range = nextMilestone - previousMilestone;
            int progress = streakDays - previousMilestone;
            bar.setMax(range);
            // The clamp keeps the progress inside 0 to range. A streak count below the previous
            // milestone shows 0 instead of a negative value, and one above the next milestone
            // shows a full range.
            bar.setProgress(Math.max(0, Math.min(progress, range)));
        } else {
            // No next milestone — already past the last one
            bar.setMax(1);
            bar.setProgress(1);
        }
    }

    /**
     * Changes only the enabled state, with no alpha or image swap in this class, so any disabled
     * look has to come from the view's own resources.
     */
    private void setButtonEnabled(ImageView button, boolean enabled) {
        button.setEnabled(enabled);
    }

    /**
     * The chosen tab gets the selected state and the yellow text, and all others go back to black.
     * Only the chosen container stays visible, and the scroll view goes back to the top so a new
     * tab does not open halfway down the page.
     */
    private void selectTab(Button selectedTab, View selectedContent) {
        for (Button b : streakButtons) {
            b.setSelected(false);
            b.setTextColor(getResources().getColor(R.color.black));
        }
        selectedTab.setSelected(true);
        selectedTab.setTextColor(getResources().getColor(R.color.button_yellow_light));

        for (View v : contentViews) {
            v.setVisibility(View.GONE);
        }
        selectedContent.setVisibility(View.VISIBLE);
        scrollViewContainer.scrollTo(0, 0);

        // Each tab's content is built the first time it is opened after its flag was cleared. The
        // flag is set only after building, so an exception while building leaves it false and the
        // next selection tries again.
        if (selectedContent == contBadges && !badgesLoaded) {
            buildBadges();
            badgesLoaded = true;
        } else if (selectedContent == contHall && !hallLoaded) {
            buildHall();
            hallLoaded = true;
        }
    }

    /**
     * Creates a new StreakMapHelper over the map container on every call, and refreshAll calls
     * this on every refresh, so the nodes always come from current StreakManager state. The click
     * callback sends the node's 1-based id on to onNodeClicked.
     */
    private void buildMap() {
        LinearLayout mapContainer = findViewById(R.id.MapContainer);
        mapHelper = new StreakMapHelper(this, mapContainer);
        mapHelper.setOnNodeClickListener((nodeIndex, node) -> onNodeClicked(node.getId()));
        List<StreakNodeData> nodes = buildNodes();
        mapHelper.setNodes(nodes);

        // The map is active only while an opted-in streak is still running
        EnumStreakStatus status = streakManager.getStatus();
        // Not opted in, expired and cancelled all make the map inactive. Any other status of an
        // opted-in user keeps it active.
        boolean active = streakManager.hasOptedIn()
                && status != EnumStreakStatus.EXPIRED
                && status != EnumStreakStatus.CANCELLED;
        mapHelper.setStreakActive(active);
    }

    /**
     * Builds one node per badge. Dimension resources come in pixels and are divided by screen
     * density to get dp for the decoration sizes. The image depends on two flags: a locked node
     * shows the dinosaur's shadow, an unlocked node that has not been dug shows the dig image, and
     * a dug node shows the dinosaur itself.
     */
    private List<StreakNodeData> buildNodes() {
        float largeDp = (getResources().getDimension(R.dimen.icon_size_200)
                / getResources().getDisplayMetrics().density);
        float smallDp = (getResources().getDimension(R.dimen.icon_size_150)
                / getResources().getDisplayMetrics().density);
        float badgeDp = (getResources().getDimension(R.dimen.streak_badge_size)
                / getResources().getDisplayMetrics().density);

        List<StreakNodeData> nodes = new ArrayList<>();
        for (EnumStreakBadge badge : EnumStreakBadge.values()) {
            boolean unlocked = streakManager.isNodeUnlocked(badge.index);
            boolean uncovered = streakManager.isDinoUncovered(badge.index);
            EnumDynos dyno = badge.dyno;

            int imageRes;
            if (!unlocked) {
                imageRes = dyno.imageResShadowId;
            } else if (!uncovered) {
                imageRes = R.drawable.digdino;
            } else {
                imageRes = dyno.imageResId;
            }

            // Node ids start at 1, which is badge.index plus 1. onNodeClicked subtracts 1 to get
            // the badge index back, so the two places must change together.
            StreakNodeData node = new StreakNodeData(badge.index + 1, imageRes, unlocked);
            node.setDyno(dyno);
            node.setDug(uncovered);

            // Even/odd dyno badge: even indices → 160, odd indices → -160
            float badgeOffsetX = (badge.index % 2 == 0) ? 160f : -160f;

            List<StreakNodeData.Decoration> decorations = new ArrayList<>();
            StreakNodeData.Decoration plant = getPlantDecoration(badge.index, largeDp, smallDp);
            // Only indices 1 to 7 have a plant. Any other index gets only the badge decoration.
            if (plant != null) decorations.add(plant);

            // The map uses isNodeUnlocked to choose between the normal and the shadow badge image,
            // while the badges tab uses hasBadge.
            int badgeImageRes = unlocked ? badge.badgeImageResId : badge.badgeShImageResId;
            // Badge height is stretched to 1.2x its width
            decorations.add(StreakNodeData.Decoration.badge(badgeImageRes,
                    badgeOffsetX, 0f, badgeDp, 1.2f * badgeDp));

            node.setDecorations(decorations);
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Returns the plant decoration for a given node index, or null if none.
     * largeDp = icon_size_200, smallDp = icon_size_150.
     */
    private StreakNodeData.Decoration getPlantDecoration(int nodeIndex, float largeDp, float smallDp) {
        switch (nodeIndex) {
            case 1:
                return new StreakNodeData.Decoration(R.drawable.streak_plant_1, 30f, -210f, largeDp * 0.7f, largeDp);
            case 2:
                return new StreakNodeData.Decoration(R.drawable.streak_plant_2, -40f, -160f, smallDp * 1.06f, smallDp);
            case 3:
                return new StreakNodeData.Decoration(R.drawable.streak_plant_3, 40f, -160f, smallDp * 0.88f, smallDp);
            case 4:
                return new StreakNodeData.Decoration(R.drawable.streak_plant_4, -40f, -160f, smallDp * 0.88f, smallDp);
            case 5:
                return new StreakNodeData.Decoration(R.drawable.streak_plant_5, 10f, -120f, smallDp * 1.47f, smallDp);
            case 6:
                return new StreakNodeData.Decoration(R.drawable.streak_plant_6, -40f, -160f, smallDp * 0.88f, smallDp);
            case 7:
                return new StreakNodeData.Decoration(R.drawable.streak_plant_7, 30f, -160f, largeDp * 1.47f, largeDp);
            default:
                return null;
        }
    }

    /**
     * Clears the container first, so that rebuilding after badgesLoaded was reset replaces the
     * rows instead of adding a second copy. Each row is inflated without being attached and is
     * then added in badge order.
     */
    private void buildBadges() {
        contBadges.removeAllViews();
        for (EnumStreakBadge badge : EnumStreakBadge.values()) {
            View itemView = getLayoutInflater().inflate(R.layout.item_streak_badge, contBadges, false);
            boolean unlocked = streakManager.hasBadge(badge.index);

            TextView tvDays = itemView.findViewById(R.id.TextViewBadgeDays);
            tvDays.setTypeface(AppLib.typefaceBold);
            // The milestone day count is used both to pick the plural form and as the format
            // argument, so 1 day and 7 days can read differently.
            tvDays.setText(getResources().getQuantityString(R.plurals.streak_days_short,
                    badge.milestoneDays, badge.milestoneDays));

            ImageView imgBadge = itemView.findViewById(R.id.ImageViewBadge);
            TextView tvName = itemView.findViewById(R.id.TextViewBadgeName);
            tvName.setTypeface(AppLib.typefaceBold);
            tvName.setText(badge.nameResId);

            // A badge not yet earned shows half-transparent text and the shadow image. Alpha is
            // set in both branches.
            if (!unlocked) {
                tvName.setAlpha(0.5f);
                imgBadge.setImageResource(badge.badgeShImageResId);
            } else {
                tvName.setAlpha(1.0f);
                imgBadge.setImageResource(badge.badgeImageResId);
            }

            contBadges.addView(itemView);
        }
    }

    private void buildHall() {
        // contHall serves as the fragment container for StreakLeaderboardFragment
        StreakLeaderboardFragment fragment = new StreakLeaderboardFragment();
        // replace swaps out any fragment already in the hall container. selectTab calls this only
        // while hallLoaded is false, so it normally runs once per activity instance.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ContHall, fragment)
                .commit();
    }

    /**
     * Converts the 1-based node id back to a badge index. It returns without any dialog when
     * StreakManager has no dinosaur for that index. Unlocked nodes, and locked nodes whose badge
     * was already earned, open the dinosaur detail. Other locked nodes explain how to unlock them:
     * either start the challenge first, or reach the milestone day count.
     */
    private void onNodeClicked(int nodeId) {
        int index = nodeId - 1;
        boolean unlocked = streakManager.isNodeUnlocked(index);
        EnumDynos dyno = streakManager.getNodeDyno(index);
        int milestone = streakManager.getNodeMilestone(index);

        if (dyno == null) return;

        if (unlocked) {
            openDynoDialog(dyno, index);
        } else {
            // Locked node: an already earned badge still opens the dyno
            if (streakManager.hasBadge(index)) {
                openDynoDialog(dyno, index);
                return;
            }
            if (streakManager.showStartChallengeButton()) {
                openDialogOk(getString(R.string.streak_start_to_unlock));
            } else {
                openDialogOk(String.format(getString(R.string.streak_unlock_at), milestone));
            }
        }
    }

    /**
     * Art state 0 is the dinosaur before it is dug and 1 after. Progress tracking is only
     * requested while the dinosaur is still covered. The dinosaur, the artboard name, the
     * auto-bind flag and the tracking flag all travel to the dialog through its argument bundle.
     */
    private void openDynoDialog(EnumDynos dyno, int nodeIndex) {
        boolean uncovered = streakManager.isDinoUncovered(nodeIndex);
        int artStateIndex = uncovered ? 1 : 0;
        String artboardName = dyno.getArtboardName(artStateIndex);
        boolean autoBind = dyno.getRiveAutoBind(artStateIndex);
        boolean trackProgress = !uncovered;

        DialogStreakDinoDetail dialog = new DialogStreakDinoDetail();
        Bundle args = new Bundle();
        args.putSerializable("animal_object", dyno);
        args.putString("animal_object_artboardname", artboardName);
        args.putBoolean("animal_object_autobind", autoBind);
        args.putBoolean("animal_object_track_progress", trackProgress);
        dialog.setArguments(args);

        // Track whether the user actually newly uncovered a dinosaur in this
        // interaction.
        boolean[] newlyUncovered = {false};
        dialog.setOnDinoUncoveredListener(new DialogStreakDinoDetail.OnDinoUncoveredListener() {
            @Override
            public void onDinoUncovered() {
                newlyUncovered[0] = true;
                // The uncover is saved before the refresh, so the rebuilt map already shows the
                // full dinosaur image for this node.
                streakManager.markDinoUncovered(nodeIndex);
                refreshAll();
            }
        });

        // Show the rating panel AFTER the dialog is fully dismissed.
        // No points are added here; the rating prompt is purely a side-effect
        // of the user newly uncovering a dinosaur.
        dialog.setOnDismissListener(new DialogStreakDinoDetail.OnDismissListener() {
            @Override
            public void onDialogDismissed() {
                // The rating panel only follows a dialog in which a dinosaur was newly uncovered,
                // and never after the activity has started finishing.
                if (!newlyUncovered[0] || isFinishing() || isDestroyed()) return;
                showRatingPanel();
            }
        });

        dialog.show(getSupportFragmentManager(), "dyno_dialog");
    }

    /**
     * Shows the rate-the-app panel after a newly uncovered dinosaur, once at
     * least two dinosaurs are uncovered. Activity-level trigger — no question object.
     */
    private void showRatingPanel() {
        if (streakManager.getUncoveredDinoCount() < 2) {
            return;
        }
        // Create the controller lazily on first use.
        if (ratingPanel == null) {
            ratingPanel = new RatingPanelController(this, findViewById(R.id.ContRating));
        }
        ratingPanel.maybeShow(AppRatingManager.RatingTrigger.STREAK_MILESTONE);
    }

    /**
     * Stays null until showRatingPanel first needs it, and is then reused for the rest of the
     * activity's life.
     */
    private RatingPanelController ratingPanel;

    /**
     * The message goes into the title slot of DialogOk, with no body text.
     */
    private void openDialogOk(String message) {
        Bundle args = new Bundle();
        args.putString(Constants.BUNDLE_DIALOG_OK_TITLE, message);
        DialogOk dialog = new DialogOk();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_dialog_ok");
    }

    @Override
    public void onClick(View view) {
        // Clicks less than 500 ms after the last accepted one are dropped. mLastClickTime comes
        // from the superclass, and elapsedRealtime is not changed when the wall clock is adjusted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = view.getId();

        if (id == R.id.ButtonMoveUp) {
            scrollViewContainer.scrollTo(0, 0);
        } else if (id == R.id.ButtonMain) {
            selectTab(bMain, contMain);
        } else if (id == R.id.ButtonBadges) {
            selectTab(bBadges, contBadges);
        } else if (id == R.id.ButtonHall) {
            selectTab(bHall, contHall);
        } else if (id == R.id.ButtonStreakStart) {
            // A cancelled or expired streak is restarted. A restored day count above 0 shows the
            // welcome-back dialog, and 0 shows the opted-in confirmation. A user who has not opted
            // in is opted in. An opted-in streak in any other status leaves the start button with
            // nothing to do.
            EnumStreakStatus status = streakManager.getStatus();
            if (status == EnumStreakStatus.CANCELLED || status == EnumStreakStatus.EXPIRED) {
                streakManager.restartStreak();
                // The day count is read after restartStreak, because it is the restored value that
                // decides which dialog appears.
                int restoredDays = streakManager.getCurrentStreakDays();
                refreshAll();
                if (restoredDays > 0) {
                    showWelcomeBackDialog(restoredDays);
                } else {
                    showOptedInDialog();
                }
            } else if (!streakManager.hasOptedIn()) {
                streakManager.optIn();
                refreshAll();
                showOptedInDialog();
            }
        } else if (id == R.id.ButtonStreakCancel) {
            // The status is checked again at click time, because it can change between the last
            // redraw and the tap.
            if (canCancel(streakManager.getStatus())) {
                openCancelStreakDialog();
            }
        } else if (id == R.id.ImgStreakHeader) {
            openStreakInfoDialog();
        } else if (id == R.id.ButtonStreakFreeze) {
            if (canFreeze(streakManager.getStatus())) {
                openFreezeStreakDialog();
            }
        }
    }

    /**
     * The hint from NotificationPermissionManager, if there is one, becomes the second text line.
     * The checkbox is offered only when there is a hint, no system permission prompt will appear
     * and notifications are still off, and it starts checked. Pressing OK re-asks for
     * notifications, unless the checkbox was shown and then unchecked. Cancelling does nothing.
     */
    private void showWelcomeBackDialog(int restoredDays) {
        Bundle args = new Bundle();
        args.putString(Constants.BUNDLE_DIALOG_OK_TITLE,
                getString(R.string.streak_welcome_back_title));
        args.putString(Constants.BUNDLE_DIALOG_OK_TEXT,
                getString(R.string.streak_welcome_back_message, restoredDays));
        args.putBoolean(Constants.BUNDLE_DIALOG_OK_DARK, true);

        // Notification hint as the second text line.
        String line = NotificationPermissionManager.getNotificationActionHint(
                this,
                PrefManager.getInstance().isStreakNotificationsEnabled(),
                getString(R.string.streak_opted_in_allow_notifications),
                getString(R.string.streak_opted_in_allow_notifications_disabled),
                getString(R.string.streak_opted_in_streak_notifications_disabled));
        if (line != null) {
            args.putString(Constants.BUNDLE_DIALOG_OK_TEXT_2, line);
        }
        // Checkbox fallback when the hint is shown, no system prompt will
        // appear and notifications are still off.
        boolean showCheckbox = line != null
                && !NotificationPermissionManager.willShowSystemPermissionPrompt(this)
                && !NotificationPermissionManager.areNotificationsEnabled();
        if (showCheckbox) {
            args.putString(Constants.BUNDLE_DIALOG_OK_CHECKBOX_TEXT,
                    getString(R.string.t_take_me_to_system_settings));
            args.putBoolean(Constants.BUNDLE_DIALOG_OK_CHECKBOX_CHECKED, true);
        }

        DialogOk dialog = new DialogOk();
        dialog.setArguments(args);
        dialog.setOnButtonClickListener(isOk -> {
            if (!isOk) return;
            if (showCheckbox && !dialog.isCheckboxChecked()) return;
            reAskNotificationsIfNeeded();
        });
        dialog.show(getSupportFragmentManager(), "tag_dialog_ok");
    }

    /**
     * Sets the pending flag before any redirect, while notifications are still off, so the next
     * onResume can turn streak notifications on if the user allows them in system settings. The
     * callback given to resolveNotificationIssue turns them on directly.
     */
    private void reAskNotificationsIfNeeded() {
        PrefManager prefs = PrefManager.getInstance();
        boolean streakNotificationsOn = prefs.isStreakNotificationsEnabled();

        if (!NotificationPermissionManager.areNotificationsEnabled()) {
            pendingNotificationSettingsReturn = true;
        }

        NotificationPermissionManager.resolveNotificationIssue(this,
                streakNotificationsOn,
                () -> prefs.setStreakNotificationsEnabled(true));
    }

    /**
     * Every status except CANCELLED and EXPIRED can be cancelled, including SUSPENDED, although
     * updateUI disables the cancel image for SUSPENDED.
     */
    private boolean canCancel(EnumStreakStatus status) {
        return status == EnumStreakStatus.INACTIVE
                || status == EnumStreakStatus.ACTIVE
                || status == EnumStreakStatus.FREEZED
                || status == EnumStreakStatus.SUSPENDED;
    }

    /**
     * The listener is attached before show. Yes cancels the streak and redraws, and No leaves
     * everything unchanged.
     */
    private void openCancelStreakDialog() {
        DialogYesNo2 dialog = new DialogYesNo2();
        dialog.setOnButtonClickListener(isYes -> {
            if (!isYes) return;
            streakManager.cancelStreak();
            refreshAll();
        });

        Bundle args = new Bundle();
        args.putString(Constants.BUNDLE_DIALOG_YES_NO_TITLE, getString(R.string.streak_cancel_message));
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_dialog_yes_no");
    }

    private void openStreakInfoDialog() {
        Bundle args = new Bundle();
        args.putInt(Constants.BUNDLE_DIALOG_INFO_IMAGE, R.drawable.streak_info);
        args.putString(Constants.BUNDLE_DIALOG_INFO_TITLE, getString(R.string.streak_info_title));
        // StreakManager.POINTS_PER_TEST is passed into the format placeholder of the info text.
        args.putString(Constants.BUNDLE_DIALOG_INFO_TEXT1, String.format(getString(R.string.streak_info_text), StreakManager.POINTS_PER_TEST));

        DialogStreakInfo dialog = new DialogStreakInfo();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_dialog_streak_info");
    }

    /** Confirmation with a notification hint after the user opts in. */
    private void showOptedInDialog() {
        PrefManager prefs = PrefManager.getInstance();
        boolean streakNotificationsOn = prefs.isStreakNotificationsEnabled();

        Bundle args = new Bundle();
        args.putString(Constants.BUNDLE_DIALOG_OK_TITLE,
                getString(R.string.streak_opted_in_title));
        args.putInt("dialog_ok_image", R.drawable.eda_pal);
        args.putBoolean(Constants.BUNDLE_DIALOG_OK_DARK, true);

        // Notification hint (one line).
        String line = NotificationPermissionManager.getNotificationActionHint(
                this,
                streakNotificationsOn,
                getString(R.string.streak_opted_in_allow_notifications),
                getString(R.string.streak_opted_in_allow_notifications_disabled),
                getString(R.string.streak_opted_in_streak_notifications_disabled));
        if (line != null) {
            args.putString(Constants.BUNDLE_DIALOG_OK_TEXT, line);
        }
        // Checkbox fallback when the hint is shown, no system prompt will
        // appear and notifications are still off.
        boolean showCheckbox = line != null
                && !NotificationPermissionManager.willShowSystemPermissionPrompt(this)
                && !NotificationPermissionManager.areNotificationsEnabled();
        if (showCheckbox) {
            args.putString(Constants.BUNDLE_DIALOG_OK_CHECKBOX_TEXT,
                    getString(R.string.t_take_me_to_system_settings));
            args.putBoolean(Constants.BUNDLE_DIALOG_OK_CHECKBOX_CHECKED, true);
        }

        DialogOk dialog = new DialogOk();
        dialog.setArguments(args);
        dialog.setOnButtonClickListener(isOk -> {
            if (!isOk) return;
            if (showCheckbox && !dialog.isCheckboxChecked()) return;
            reAskNotificationsIfNeeded();
        });
        dialog.show(getSupportFragmentManager(), "tag_dialog_ok");
    }

    /**
     * Freezing needs all four conditions: an active streak, at least one freeze left, no freeze
     * already scheduled (a target day of 0) and today's test done. onClick checks this again
     * before it opens the dialog.
     */
    private boolean canFreeze(EnumStreakStatus status) {
        return status == EnumStreakStatus.ACTIVE
                && streakManager.getFreezeCountAvailable() > 0
                && streakManager.getFreezeTargetDay() == 0
                && streakManager.hasCompletedTestToday();
    }

    /**
     * On Yes, the result code from scheduleFreeze picks the toast. Only FREEZE_OK redraws the
     * screen, and any code not listed falls through to the generic failure text. The question text
     * is a plural chosen by the number of freezes left, which is read before the dialog opens.
     */
    private void openFreezeStreakDialog() {
        DialogYesNo2 dialog = new DialogYesNo2();
        dialog.setOnButtonClickListener(isYes -> {
            if (!isYes) return;
            int result = streakManager.scheduleFreeze();
            if (result == StreakManager.FREEZE_OK) {
                ToastHandler.showToast(this, getString(R.string.streak_freeze_scheduled), Toast.LENGTH_SHORT);
                refreshAll();
            } else {
                String msg;
                switch (result) {
                    case StreakManager.FREEZE_NOT_ACTIVE: msg = getString(R.string.streak_freeze_not_active); break;
                    case StreakManager.FREEZE_NONE_AVAILABLE: msg = getString(R.string.streak_freeze_none_available); break;
                    case StreakManager.FREEZE_ALREADY_SCHEDULED: msg = getString(R.string.streak_freeze_already_scheduled); break;
                    case StreakManager.FREEZE_TEST_NOT_DONE: msg = getString(R.string.streak_freeze_test_first); break;
                    default: msg = getString(R.string.streak_freeze_failed); break;
                }
                ToastHandler.showToast(this, msg, Toast.LENGTH_SHORT);
            }
        });

        int available = streakManager.getFreezeCountAvailable();
        String msg = getResources().getQuantityString(
                R.plurals.streak_freeze_message, available, available);
        Bundle args = new Bundle();
        args.putString(Constants.BUNDLE_DIALOG_YES_NO_TITLE, msg);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_dialog_yes_no");
    }

    /**
     * Expiry is evaluated first, so that a freeze used automatically or an ended streak is already
     * applied before the redraw. The UI and the map are then rebuilt and the badges are marked for
     * rebuild. The two dialog checks run last, on the refreshed state. Resume, the status listener
     * and every state-changing action all come through here.
     */
    private void refreshAll() {
        int freezeResult = streakManager.evaluateExpirationOnResume();
        if (freezeResult == StreakManager.EVAL_FREEZE_USED) {
            ToastHandler.showToast(this, getString(R.string.streak_freeze_auto_used), Toast.LENGTH_LONG);
        }
        updateUI();
        buildMap();
        badgesLoaded = false; // Force badges to rebuild with current unlock state
        maybePromptTimezoneUpdate();
        maybeShowCompletionDialog();
    }

    /**
     * The timezone prompt is shown only when the stored timezone is out of date, the user has not
     * already turned down this exact device timezone, and the streak is neither cancelled nor
     * expired. A null dismissed value never equals the device timezone, so it does not block the
     * prompt.
     */
    private void maybePromptTimezoneUpdate() {
        if (!streakManager.isTimezoneOutdated()) return;
        String deviceTz = streakManager.getDeviceTimezone();
        String dismissed = PrefManager.getInstance().getDismissedTimezonePrompt();
        if (deviceTz.equals(dismissed)) return;
        EnumStreakStatus status = streakManager.getStatus();
        if (status == EnumStreakStatus.CANCELLED || status == EnumStreakStatus.EXPIRED) return;
        openTimezoneUpdateDialog();
    }

    /**
     * Yes switches the streak to the device timezone, clears the dismissed record and redraws. No
     * stores the current device timezone, so the prompt stays quiet until the device moves to a
     * different one.
     */
    private void openTimezoneUpdateDialog() {
        DialogYesNo2 dialog = new DialogYesNo2();
        dialog.setOnButtonClickListener(isYes -> {
            if (isYes) {
                streakManager.updateTimezoneToDevice();
                PrefManager.getInstance().setDismissedTimezonePrompt(null);
                refreshAll();
            } else {
                PrefManager.getInstance().setDismissedTimezonePrompt(
                        streakManager.getDeviceTimezone());
            }
        });

        String msg = getString(R.string.streak_timezone_update_message,
                streakManager.getDeviceTimezone());
        Bundle args = new Bundle();
        args.putString(Constants.BUNDLE_DIALOG_YES_NO_TITLE, msg);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_dialog_yes_no");
    }

    /**
     * shouldShowCompletionDialog decides whether the completion dialog appears.
     * markCompletionDialogShown is called right after show so that later refreshes, which call
     * this method again, can stop it from appearing twice.
     */
    private void maybeShowCompletionDialog() {
        if (!streakManager.shouldShowCompletionDialog()) return;
        Bundle args = new Bundle();
        args.putString(Constants.BUNDLE_DIALOG_OK_TITLE,
                getString(R.string.streak_completion_title));
        args.putString(Constants.BUNDLE_DIALOG_OK_TEXT,
                getString(R.string.streak_completion_message));
        args.putInt("dialog_ok_image", R.drawable.badge_tyrano);
        args.putBoolean(Constants.BUNDLE_DIALOG_OK_DARK, true);
        args.putBoolean(Constants.BUNDLE_DIALOG_OK_LOAD_CONFETTI, true);
        DialogOk dialog = new DialogOk();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_dialog_ok");
        streakManager.markCompletionDialogShown();
    }
}
