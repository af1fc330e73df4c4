/*
 * Handles both alarm actions on the StreakManager from getInstance(), reloading it before any
 * check. The reminder branch keeps the daily alarm chain alive only while the user has opted in
 * and the streak is ACTIVE or FREEZED, and returning early ends the chain. The comeback branch
 * posts once and schedules nothing.
 */
package com.zalladex.grammarlib.config.streak;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;

/**
 * Receives the streak alarms of StreakNotificationScheduler and posts the reminder when it is
 * still due (streak running, no test today, day not frozen) or the comeback while the streak is
 * still ended.
 */
public class StreakReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        StreakManager streakManager = StreakManager.getInstance();
        streakManager.reload();

        if (StreakNotificationScheduler.ACTION_REMINDER.equals(action)) {
            EnumStreakStatus status = streakManager.getStatus();
            if (!streakManager.hasOptedIn()
                    || (status != EnumStreakStatus.ACTIVE && status != EnumStreakStatus.FREEZED))
                return;

            // reminds again tomorrow until the streak stops running
            StreakNotificationScheduler.scheduleReminder(context, 1);

            // Rescheduling comes before these checks, so a day with a test or a freeze sends
            // nothing but still books tomorrow's alarm. The freeze day is compared with the value
            // from getTodayYYYYMMDD.
            boolean frozenToday = streakManager.getFreezeTargetDay() == streakManager.getTodayYYYYMMDD();
            if (!streakManager.hasTestedToday() && !frozenToday) {
                NotificationHelper.sendReminderNotification(context);
            }
        } else if (StreakNotificationScheduler.ACTION_COMEBACK.equals(action)) {
            EnumStreakStatus status = streakManager.getStatus();
            if (status == EnumStreakStatus.EXPIRED || status == EnumStreakStatus.CANCELLED) {
                // A missing extra reads as 0 lost days.
                NotificationHelper.sendComebackNotification(context,
                        intent.getIntExtra(StreakNotificationScheduler.EXTRA_LOST_DAYS, 0));
            }
        }
    }
}
