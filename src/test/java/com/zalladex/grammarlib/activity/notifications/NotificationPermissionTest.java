/*
 * Follows the notification permission from request to grant. Notifications are disabled and every
 * reminder is off. Clicking the study plan reminder in the settings must request
 * POST_NOTIFICATIONS. A denial with a rationale must record the request and start the screen that
 * asks again. A grant delivered to that screen must switch on all three reminders. The system's
 * answers are fed in by calling onRequestPermissionsResult directly, with the shadow state set
 * first so the activities read a matching system state.
 */
package com.zalladex.grammarlib.activity.notifications;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.preferences.PreferencesActivity;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification permission: asked when a reminder is turned on, asked again by its own screen. */
public class NotificationPermissionTest extends AppTest {

    /**
     * Passed as the permissions argument of each simulated result and to the grant, so every
     * callback sees the same single permission the app requested.
     */
    private static final String[] PERMISSION = {Manifest.permission.POST_NOTIFICATIONS};

    @Test
    public void aDeniedPermissionBringsTheScreenThatAsksAgainAndTheGrantIsRecorded() {
        // All three reminders start off, so the final assertions show the grant itself turning
        // them on.
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        PrefManager prefs = PrefManager.getInstance();
        prefs.setNotificationTestPlanTodayTestsEnabled(false);
        prefs.setRecommendationNotificationEnabled(false);
        prefs.setStreakNotificationsEnabled(false);

        // turning the study plan reminder on asks for the permission
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ((PreferencesActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("notification_testplan_today_tests").performClick();
        assertAsked(shadowOf(settings));
        // The preference stays off while the permission is only being requested.
        assertFalse(prefs.isNotificationTestPlanTodayTestsEnabled());

        // denied, with a reason to be given: the app notes the request and opens its screen
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        settings.onRequestPermissionsResult(NotificationPermissionManager.RETURN_CODE_ENABLE_NOTIFICATIONS,
                PERMISSION, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(prefs.getNotificationPermissionRequestShown());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotificationsRequestPermissionActivity.class.getName(), next.getComponent().getClassName());
        // NO_HISTORY keeps the asking screen out of the back stack once it is left.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);

        // Built from the captured intent, so the screen receives the same extras and flags that
        // the settings sent.
        NotificationsRequestPermissionActivity screen = Robolectric.buildActivity(NotificationsRequestPermissionActivity.class, next).setup().get();
        userClick(screen.findViewById(R.id.ButtonYes));
        assertAsked(shadowOf(screen));
        // The screen finishes itself right after asking; the grant below still reaches it through
        // the callback.
        assertTrue(screen.isFinishing());

        // granted: the reminders are on
        shadowOf(app).grantPermissions(PERMISSION);
        shadowOf(notifications).setNotificationsEnabled(true);
        screen.onRequestPermissionsResult(NotificationPermissionManager.RETURN_CODE_ENABLE_NOTIFICATIONS,
                PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED});
        // One click on the study plan reminder ends with all three reminders enabled.
        assertTrue(prefs.isNotificationTestPlanTodayTestsEnabled());
        assertTrue(prefs.isRecommendationNotificationEnabled());
        assertTrue(prefs.isStreakNotificationsEnabled());
    }

    /**
     * Checks only the latest request and its first permission, so earlier requests or extra
     * permissions do not affect the result.
     */
    private static void assertAsked(ShadowActivity activity) {
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertEquals(NotificationPermissionManager.RETURN_CODE_ENABLE_NOTIFICATIONS, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    }

}
