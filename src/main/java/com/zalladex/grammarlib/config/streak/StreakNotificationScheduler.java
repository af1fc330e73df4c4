/*
 * Keeps at most one pending daily reminder and one pending comeback alarm, each told apart by its
 * action and request code, and switches between them. Finishing a test cancels the comeback and
 * books tomorrow's reminder, while ending a streak cancels the reminder and books the comeback.
 * The alarms fire into StreakReminderReceiver, which books the next reminder itself.
 */
package com.zalladex.grammarlib.config.streak;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalladex.grammarlib.config.StreakManager;

import java.util.Calendar;

/**
 * Schedules the streak reminders with AlarmManager, at the streak reminder time of the
 * preferences (default 19:00). StreakReminderReceiver shows them.
 */
public class StreakNotificationScheduler {

    static final String ACTION_REMINDER = "com.zalladex.grammarlib.ACTION_STREAK_REMINDER";
    static final String ACTION_COMEBACK = "com.zalladex.grammarlib.ACTION_STREAK_COMEBACK";
    static final String EXTRA_LOST_DAYS = "lost_days";

    /**
     * Distinct request codes keep the two PendingIntents apart even though both target the same
     * receiver.
     */
    private static final int REQUEST_CODE_REMINDER = 101;
    private static final int REQUEST_CODE_COMEBACK = 102;

    /** The comeback reminder comes this many days after the streak ended. */
    private static final int COMEBACK_AFTER_DAYS = 1;

    /**
     * Today's test is done: the next reminder is due tomorrow, and a pending comeback is void.
     */
    public static void onTestCompleted(Context context) {
        // The lostDays of 0 here does not matter, because PendingIntent matching ignores extras,
        // so this finds a comeback that was set with any lostDays.
        cancel(context, getPendingIntent(context, ACTION_COMEBACK, REQUEST_CODE_COMEBACK, 0));
        scheduleReminder(context, 1);
    }

    /**
     * The streak ended with lostDays days: the daily reminder stops and a comeback reminder is set.
     */
    public static void scheduleComeback(Context context, int lostDays) {
        cancel(context, getPendingIntent(context, ACTION_REMINDER, REQUEST_CODE_REMINDER, 0));
        // FLAG_UPDATE_CURRENT writes the new lostDays into an existing PendingIntent, and setting
        // an alarm for the same PendingIntent replaces the earlier alarm.
        setAlarm(context, COMEBACK_AFTER_DAYS,
                getPendingIntent(context, ACTION_COMEBACK, REQUEST_CODE_COMEBACK, lostDays));
    }

    static void scheduleReminder(Context context, int daysAhead) {
        setAlarm(context, daysAhead, getPendingIntent(context, ACTION_REMINDER, REQUEST_CODE_REMINDER, 0));
    }

    private static void setAlarm(Context context, int daysAhead, PendingIntent pendingIntent) {
        StreakManager streakManager = StreakManager.getInstance();
        Calendar calendar = Calendar.getInstance();
        // Days are added first, then the clock fields are overwritten. Called at 20:30 with
        // daysAhead 1 and a 19:00 reminder time, the alarm lands on tomorrow at 19:00. With
        // daysAhead 0 after that time the trigger is in the past, and AlarmManager fires it at
        // once.
        calendar.add(Calendar.DAY_OF_YEAR, daysAhead);
        calendar.set(Calendar.HOUR_OF_DAY, streakManager.getReminderHour());
        calendar.set(Calendar.MINUTE, streakManager.getReminderMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; set() lets the system delay
        // delivery for batching, so the reminder time is not exact.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    private static void cancel(Context context, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private static PendingIntent getPendingIntent(Context context, String action, int requestCode, int lostDays) {
        Intent intent = new Intent(context, StreakReminderReceiver.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_LOST_DAYS, lostDays);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
