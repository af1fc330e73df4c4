package com.zalladex.grammarlib.activity.streak;

import android.os.Bundle;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.DialogYesNo2;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.enums.EnumDynos;

/**
 * Reusable streak opt-in flow.
 *
 * Presents the opt-in {@link DialogYesNo2}. On confirm, opts in, optionally awards today's test points and
 * completes the streak day, puts notifications in a consistent state (at most one permission/settings prompt),
 * shows the success dialog and returns control through a callback.
 */
public class StreakOptInFlow {

    /** Which success dialog fires after opt-in: the Day-1 dino reward, or the milestone dialog. */
    public enum RewardType {DINO_DIG, MILESTONE}

    private final BaseActivity activity;

    /** Deferred continuations, resumed from the result hooks below. */
    private Runnable pendingAfterPermission;
    private Runnable pendingAfterSettings;

    public StreakOptInFlow(BaseActivity activity) {
        this.activity = activity;
    }

    /** True when the streak opt-in prompt should be offered at all (not already opted in / not shown before). */
    public static boolean shouldOffer() {
        return !StreakManager.getInstance().hasOptedIn() && !PrefManager.getInstance().isStreakOptInPromptShown();
    }

    /**
     * Shows the opt-in dialog and runs the full flow with the Day-1 dino reward.
     * On decline or on a non-success path, onFinished is called immediately.
     */
    public void start(Runnable onFinished) {
        start(true, RewardType.DINO_DIG, onFinished);
    }

    /**
     * Like {@link #start(Runnable)} but lets the caller skip crediting today's streak day and choose
     * which success dialog fires.
     */
    public void start(boolean countAsStreakDay, RewardType rewardType, Runnable onFinished) {
        PrefManager pref = PrefManager.getInstance();
        // Marked as shown before the dialog appears, so shouldOffer() turns false even if the user
        // dismisses the dialog or the process dies while it is open. The prompt is offered at most
        // once.
        pref.setStreakOptInPromptShown(true);

        // Build the opt-in dialog; the hint text depends on the notification state and the streak-notifications toggle.
        Bundle args = new Bundle();
        args.putString(Constants.BUNDLE_DIALOG_YES_NO_TITLE, activity.getString(R.string.streak_optin_dialog_title));
        args.putInt("dialog_yes_no_image", R.drawable.menu_streak);
        args.putBoolean(Constants.BUNDLE_DIALOG_OK_DARK, true);
        String notificationsHint = NotificationPermissionManager.getNotificationActionHint(activity,
                pref.isStreakNotificationsEnabled(),
                activity.getString(R.string.streak_opted_in_allow_notifications),
                activity.getString(R.string.streak_opted_in_allow_notifications_disabled),
                activity.getString(R.string.streak_opted_in_streak_notifications_disabled));
        if (notificationsHint != null) {
            args.putString("dialog_yes_no_text", notificationsHint);
        }

        DialogYesNo2 dialog = new DialogYesNo2();
        dialog.setArguments(args);
        // A one-element array, because the anonymous listeners can only capture effectively final
        // locals. The click listener sets it so the dismiss listener can tell a button press from
        // a plain dismiss.
        final boolean[] handled = {false};
        dialog.setOnButtonClickListener(new DialogYesNo2.OnButtonClickListener() {
            @Override
            public void onClick(boolean isYesButton) {
                // Set before branching, so the dismiss that follows a button press does not call
                // finish() a second time.
                handled[0] = true;
                if (isYesButton) {
                    optInAndReward(countAsStreakDay, rewardType, onFinished);
                } else {
                    finish(onFinished);
                }
            }
        });
        // Dismissing the dialog without a button counts as a decline; only run the callback if no button
        // was clicked, so it is not invoked twice.
        dialog.setOnDismissListener(new DialogYesNo2.OnDismissListener() {
            @Override
            public void onDialogDismissed() {
                if (!handled[0]) {
                    finish(onFinished);
                }
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "tag_dialog_yes_no");
    }

    private void optInAndReward(boolean countAsStreakDay, RewardType rewardType, Runnable onFinished) {
        StreakManager mgr = StreakManager.getInstance();
        // Final so the deferred Runnable below can capture it. It stays null when the day is not
        // credited, and that null leads straight to finish().
        final StreakManager.StreakTestResult finalResult;
        mgr.optIn();
        // Points are awarded before completeTest(), so the completed day already includes today's
        // test points.
        if (countAsStreakDay) {
            mgr.awardTestPoints();
            finalResult = mgr.completeTest();
        } else {
            finalResult = null;
        }

        // Resolve notification state first, then show the success dialog.
        resolveNotificationsThen(new Runnable() {
            @Override
            public void run() {
                // The success dialogs appear only when a streak day was actually completed. Every
                // other path still ends in finish(), so the caller always regains control.
                if (finalResult != null && finalResult.success) {
                    if (rewardType == RewardType.MILESTONE) {
                        // This path returns early because the milestone helper is handed
                        // onFinished and is expected to invoke it itself.
                        StreakMilestoneDialogHelper.show(activity, finalResult.newBadge, onFinished);
                        return;
                    }
                    showDay1DinoReward(onFinished);
                    return;
                }
                // No streak day completed or not successful → continue.
                finish(onFinished);
            }
        });
    }

    /**
     * Shows at most one permission/settings prompt and runs the continuation afterwards: after the system
     * permission result, after returning from the app-notifications settings, or immediately if
     * notifications are already enabled.
     */
    private void resolveNotificationsThen(Runnable onResolved) {
        if (NotificationPermissionManager.willShowSystemPermissionPrompt(activity)) {
            // The runtime permission dialog will be shown; continue in onRequestPermissionsResult().
            pendingAfterPermission = onResolved;
            NotificationPermissionManager.checkNotificationPermission(activity);
        } else if (!NotificationPermissionManager.areNotificationsEnabled()) {
            // No runtime prompt will appear while notifications are disabled → open the settings; continue in onResume().
            pendingAfterSettings = onResolved;
            NotificationPermissionManager.openAppNotificationSettings(activity);
        } else {
            // Notifications enabled: no prompt at all.
            onResolved.run();
        }
    }

    /**
     * Shows the dino detail dialog for the Day-1 node; onFinished runs when it is dismissed,
     * or immediately if the dialog can't be shown.
     */
    private void showDay1DinoReward(Runnable onFinished) {
        final StreakManager streakManager = StreakManager.getInstance();
        // Node 0 is the Day-1 node. The flow gives up quietly if that node has no dino, is still
        // locked, or the activity is going away, because a fragment dialog cannot be shown safely
        // then.
        final EnumDynos dyno = streakManager.getNodeDyno(0);
        if (dyno == null || !streakManager.isNodeUnlocked(0) || activity.isFinishing() || activity.isDestroyed()) {
            finish(onFinished);
            return;
        }
        final boolean uncovered = streakManager.isDinoUncovered(0);

        final DialogStreakDinoDetail detailDialog = new DialogStreakDinoDetail();
        Bundle args = new Bundle();
        args.putSerializable("animal_object", dyno);
        // Variant 1 is the uncovered artboard and variant 0 the covered one. Progress tracking is
        // turned on only while the dino is still covered, so uncovering it is recorded once.
        args.putString("animal_object_artboardname", dyno.getArtboardName(uncovered ? 1 : 0));
        args.putBoolean("animal_object_autobind", dyno.getRiveAutoBind(uncovered ? 1 : 0));
        args.putBoolean("animal_object_track_progress", !uncovered);
        detailDialog.setArguments(args);
        detailDialog.setOnDinoUncoveredListener(new DialogStreakDinoDetail.OnDinoUncoveredListener() {
            @Override
            public void onDinoUncovered() {
                streakManager.markDinoUncovered(0);
            }
        });
        detailDialog.setOnDismissListener(new DialogStreakDinoDetail.OnDismissListener() {
            @Override
            public void onDialogDismissed() {
                finish(onFinished);
            }
        });
        detailDialog.show(activity.getSupportFragmentManager(), "dyno_dialog");
    }

    /** Runs onFinished once the opt-in flow is done. */
    private void finish(Runnable onFinished) {
        if (onFinished != null) {
            onFinished.run();
        }
    }

    // -- Result hooks — the owning activity forwards its system callbacks here ------------------------

    /** Forward {@code Activity.onRequestPermissionsResult(requestCode, ...)}; advances the flow. */
    public void onRequestPermissionsResult(int requestCode) {
        // This request code must match the one used by
        // NotificationPermissionManager.checkNotificationPermission. If they differ, the
        // permission continuation never runs.
        if (requestCode == NotificationPermissionManager.RETURN_CODE_ENABLE_NOTIFICATIONS) {
            // The slot is cleared before running, so a repeated callback cannot resume the flow
            // twice.
            Runnable cont = pendingAfterPermission;
            pendingAfterPermission = null;
            if (cont != null) {
                cont.run();
            }
        }
    }

    /** Forward {@code Activity.onResume()}; advances the flow after returning from the app-notifications settings. */
    public void onResume() {
        // This runs on every resume, including ones unrelated to the settings screen. The slot is
        // cleared first, so the continuation fires at most once.
        Runnable cont = pendingAfterSettings;
        pendingAfterSettings = null;
        if (cont != null) {
            cont.run();
        }
    }
}
