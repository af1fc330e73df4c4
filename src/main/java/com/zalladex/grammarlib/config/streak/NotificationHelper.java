/*
 * Builds the four streak notifications from string resources and posts each through a private
 * AppNotificationBuilder subclass. Its create() checks the streak-notification preference first
 * and then builds a two-screen back stack. The public senders take the count to show, and the
 * reminder and comeback senders are package-private for the alarm receiver in this package. Only
 * the comeback sets reactivate, which adds the restart and bonus extras to the streak screen's
 * intent.
 */
package com.zalladex.grammarlib.config.streak;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.streak.StreakActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.service.builder.AppNotificationBuilder;

/**
 * Posts the streak notifications: milestone reached, freeze auto-used, the daily reminder and the
 * comeback reminder after a streak ended, unless streak notifications are switched off. Each one
 * opens the streak screen over the main screen.
 */
public class NotificationHelper {

    /**
     * Channel that every streak notification is posted on; its visible name comes from
     * R.string.channel_streak_name in the constructor.
     */
    private static final String CHANNEL_ID = "EDUCTIFY_STREAK";

    /**
     * Each kind has its own id, and that id is handed to the builder, so the four kinds are posted
     * under different numbers.
     */
    private static final int NOTIFICATION_ID_MILESTONE = 4;
    private static final int NOTIFICATION_ID_FREEZE_USED = 5;
    private static final int NOTIFICATION_ID_REMINDER = 6;
    private static final int NOTIFICATION_ID_COMEBACK = 7;

    public static void sendMilestoneNotification(Context context, int days) {
        String title = context.getString(R.string.notif_streak_milestone_title);
        // days is passed twice: the first picks the plural form, for example the one form for 1 in
        // English, and the second fills the number into the text.
        String message = context.getResources().getQuantityString(R.plurals.notif_streak_milestone_desc, days, days);
        new StreakNotification(context, NOTIFICATION_ID_MILESTONE, title, message, false).create();
    }

    public static void sendFreezeAutoUsedNotification(Context context, int days) {
        String title = context.getString(R.string.notif_streak_freeze_used_title);
        String message = context.getResources().getQuantityString(R.plurals.notif_streak_freeze_used_desc, days, days);
        new StreakNotification(context, NOTIFICATION_ID_FREEZE_USED, title, message, false).create();
    }

    static void sendReminderNotification(Context context) {
        String title = context.getString(R.string.notif_streak_reminder_title);
        String message = context.getString(R.string.notif_streak_reminder_desc);
        new StreakNotification(context, NOTIFICATION_ID_REMINDER, title, message, false).create();
    }

    /**
     * Opens the streak screen asking it to restart the streak, with a bonus nut offered for today.
     */
    static void sendComebackNotification(Context context, int lostDays) {
        String title = context.getString(R.string.notif_streak_comeback_title);
        // lostDays is formatted with String.format, which uses the default locale.
        String message = String.format(context.getString(R.string.notif_streak_comeback_desc), lostDays);
        new StreakNotification(context, NOTIFICATION_ID_COMEBACK, title, message, true).create();
    }

    private static class StreakNotification extends AppNotificationBuilder {

        private final String title;
        private final String message;
        /**
         * Set only by sendComebackNotification; create() reads it to decide whether to add the two
         * extras.
         */
        private final boolean reactivate;

        StreakNotification(Context context, int id, String title, String message, boolean reactivate) {
            super(context, id, CHANNEL_ID, context.getString(R.string.channel_streak_name));
            this.title = title;
            this.message = message;
            this.reactivate = reactivate;
        }

        /**
         * Returns false without building anything when the preference is off, and true once the
         * notification has been handed to buildNotification.
         */
        @Override
        public boolean create() {
            // the user can switch the streak notifications off in the preferences
            if (!PrefManager.getInstance().isStreakNotificationsEnabled())
                return false;

            Intent resultIntent = new Intent(context, MainActivity.class);
            Intent streakIntent = new Intent(context, StreakActivity.class);
            if (reactivate) {
                streakIntent.putExtra(Constants.BUNDLE_REACTIVATE_STREAK, true);
                streakIntent.putExtra(Constants.BUNDLE_BONUS_NUT_OFFER, true);
            }

            // MainActivity is added before StreakActivity, so the streak screen opens on top and
            // Back leads to the main screen rather than out of the app.
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(resultIntent);
            taskStackBuilder.addNextIntent(streakIntent);

            super.buildNotification(title, message, taskStackBuilder);

            return true;
        }
    }
}
