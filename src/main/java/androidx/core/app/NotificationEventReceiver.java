/*
 * Schedules one repeating daily alarm and, when it fires, posts at most one study reminder.
 * setupAlarm works out the next occurrence of the time stored in the preferences and registers a
 * broadcast back to this receiver. onReceive first tries the study-plan notification, then the
 * recommendation. Only when neither was posted does it fall back to the daily quest reminder,
 * which it builds itself. Each later step runs only while nothing has been shown yet, so one alarm
 * never posts two of them.
 */
package androidx.core.app;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.quest.DailyQuestActivity;

import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.db.DailyQuestDAO;
import com.zalladex.grammarlib.model.DailyQuest;
import com.zalladex.grammarlib.service.builder.NotificationRecommendation;
import com.zalladex.grammarlib.service.builder.NotificationTestPlanTodayTest;

import java.util.Calendar;

/**
 * The app's own receiver (kept in this package, not an AndroidX class) for the daily study-plan /
 * recommendation reminder. setupAlarm schedules it every day at the time set in the preferences
 * (notification_timer_hour/minute, default 17:00).
 */
public class NotificationEventReceiver extends BroadcastReceiver {

    /**
     * Set on the alarm's intent and checked first in onReceive, so a broadcast arriving without
     * this action does nothing.
     */
    private static final String ACTION_START_NOTIFICATION = "com.zalladex.grammarlib.ACTION_START_NOTIFICATION";
    /**
     * With the same intent and this same request code, getBroadcast returns the same PendingIntent
     * each time, so setRepeating replaces the earlier alarm instead of adding a second one.
     */
    private static final int ALARM_REQUEST_CODE = 0;
    private static final String DAILY_QUEST_CHANNEL = "EDUCTIFY_DAILY_QUEST";
    /**
     * A fixed id, so a new daily quest reminder replaces one that is still showing instead of
     * stacking beside it.
     */
    private static final int DAILY_QUEST_NOTIFICATION_ID = 8;

    /**
     * (Re)schedules the daily alarm; an alarm set before is replaced.
     */
    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getStartPendingIntent(context);

        PrefManager prefManager = PrefManager.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, prefManager.getNotificationTimerHour());
        calendar.set(Calendar.MINUTE, prefManager.getNotificationTimerMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // today's time already passed: start tomorrow
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // Example: the timer is 17:00 and it is now 18:30, so today's 17:00 is already past
            // and the first trigger becomes tomorrow at 17:00. At exactly 17:00:00.000 the "<="
            // also moves it to tomorrow, so the first trigger is never a time already reached.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // RTC_WAKEUP wakes the device at that wall-clock time, and INTERVAL_DAY repeats the alarm
        // every day after it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    private static PendingIntent getStartPendingIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_START_NOTIFICATION);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
        // contents, while FLAG_IMMUTABLE stops the system from filling in the intent.
        return PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Shows the study-plan notification when a plan has tests today; otherwise a test
     * recommendation (the builder itself skips it when the app was used lately).
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_START_NOTIFICATION.equals(intent.getAction()))
            return;

        PrefManager prefManager = PrefManager.getInstance();
        // Each create() returns whether it actually posted a notification, and that result decides
        // whether the later steps still run.
        boolean shown = false;
        if (prefManager.isNotificationTestPlanTodayTestsEnabled()) {
            shown = new NotificationTestPlanTodayTest(context).create();
        }
        if (!shown && prefManager.isRecommendationNotificationEnabled()) {
            shown = new NotificationRecommendation(context).create();
        }
        // Reached when both builders are switched off in the preferences or both declined to post.
        if (!shown) {
            showDailyQuestReminder(context);
        }
    }

    /**
     * Reminds of today's daily quest while one of its tests is still to be taken; a tap opens the
     * daily quest screen.
     */
    private static void showDailyQuestReminder(Context context) {
        boolean open = false;
        // Any quest loaded for today that is not completed sets open; if there are no quests for
        // today it stays false and nothing is posted.
        for (DailyQuest quest : new DailyQuestDAO().loadAllToday())
            open |= !quest.isCompleted();
        // The reminder is also skipped when the user has turned off notifications for the app.
        if (!open || !NotificationManagerCompat.from(context).areNotificationsEnabled())
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; calling this again with the same id on every
        // alarm does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(DAILY_QUEST_CHANNEL,
                    context.getString(R.string.dailyquest_notif_title), NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(DAILY_QUEST_NOTIFICATION_ID, new NotificationCompat.Builder(context, DAILY_QUEST_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.menu_daily_quest))
                .setContentText(context.getString(R.string.notif_daily_quest_text))
                .setAutoCancel(true)
                .setContentIntent(DailyQuestActivity.createNotificationPendingIntent(context, DAILY_QUEST_NOTIFICATION_ID))
                .build());
    }
}
