/*
 * Shows a DialogOk announcing a reached streak milestone, with its title, text, hint, image and
 * dark style all passed through an argument Bundle. When the activity is null, finishing or
 * destroyed, or the badge is null, no dialog is shown and onDismiss runs at once, so the caller's
 * follow-up runs either way.
 */
package com.zalladex.grammarlib.activity.streak;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogOk;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.enums.EnumStreakBadge;

public final class StreakMilestoneDialogHelper
{
    private StreakMilestoneDialogHelper()
    {
    }

    public static void show(FragmentActivity activity, EnumStreakBadge badge, Runnable onDismiss)
    {
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || badge == null)
        {
            if (onDismiss != null)
            {
                // Runs synchronously, before show returns.
                onDismiss.run();
            }
            return;
        }

        String badgeName = activity.getString(badge.nameResId);
        Bundle args = new Bundle();
        // milestoneDays picks the plural form and also fills the format argument.
        args.putString(Constants.BUNDLE_DIALOG_OK_TITLE, activity.getResources()
                .getQuantityString(R.plurals.streak_milestone_reached_title, badge.milestoneDays, badge.milestoneDays));
        args.putString(Constants.BUNDLE_DIALOG_OK_TEXT, String.format(activity.getString(R.string.streak_milestone_reached), badgeName));
        args.putString(Constants.BUNDLE_DIALOG_OK_TEXT_2, String.format(activity.getString(R.string.dig_dino_hint), activity.getString(R.string.t_streak)));
        args.putInt("dialog_ok_image", badge.badgeImageResId);
        args.putBoolean(Constants.BUNDLE_DIALOG_OK_DARK, true);

        DialogOk dialog = new DialogOk();
        dialog.setArguments(args);
        if (onDismiss != null)
        {
            // A dismiss hook is registered only when a callback is given.
            dialog.setOnDismissListener(() -> onDismiss.run());
        }
        dialog.show(activity.getSupportFragmentManager(), "milestone_dialog");
    }
}
