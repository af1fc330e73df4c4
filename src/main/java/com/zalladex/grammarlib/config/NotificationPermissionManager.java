/*
 * Drives the Android notification permission flow and the in-app reminder prompts built on it.
 * From Android 13 the runtime POST_NOTIFICATIONS request uses RETURN_CODE_ENABLE_NOTIFICATIONS.
 * The host activity must forward its onRequestPermissionsResult here so a grant turns on the three
 * reminder toggles and the request is recorded as shown. That recorded flag, the rationale answer
 * and the system enabled state together decide whether the app can still ask or must send the user
 * to system settings. getNotificationActionHint, resolveNotificationIssue and
 * needsUserActionForNotifications test the same three conditions in the same order, so the hint
 * shown matches the action taken.
 */
package com.zalladex.grammarlib.config;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogOk;
import com.zalladex.grammarlib.activity.notifications.NotificationsRequestPermissionActivity;
import com.zalladex.grammarlib.lib.Helper;

public class NotificationPermissionManager {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    public static final int RETURN_CODE_ENABLE_NOTIFICATIONS = 22222;
    public static final int TEST_LAUNCH_CNT_TO_SHOW_NOTIFICATION_PERMISSION_DIALOG = 3;

    public static void showRelevantDialogIfPermissionNotEnabled(Activity activity){
        // A permanent denial can only be undone in system settings, so the warning dialog takes
        // the place of the runtime request.
        if(isNotificationPermissionPermanentlyDiasbled(activity)){
            NotificationPermissionManager.showNotificationsPermanentlyDisabledWarning(activity);
        }else{
            NotificationPermissionManager.checkNotificationPermission(activity);
        }
    }

    public static void checkNotificationPermission(Activity activity){
        // Below Android 13 there is no runtime notification permission, so nothing is requested.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                enableNotificationSystemDialog(activity);
            }
        }
    }


    /**Method to set default settings to true for notifications.*/
    public static void setNotificationsPreferencesSettings(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PrefManager prefMan = PrefManager.getInstance();
            // Runs only while notifications are blocked system-wide; when they are enabled the
            // stored toggles are left as they are.
            if (!areNotificationsEnabled()) {
                prefMan.setNotificationTestPlanTodayTestsEnabled(true);
                prefMan.setRecommendationNotificationEnabled(true);
                prefMan.setStreakNotificationsEnabled(true);
            }
        }
    }


    public static void enableNotificationSystemDialog(Activity activity){
        // Callers in this class reach this only through checkNotificationPermission, which first
        // checks for Android 13 and a missing grant.
        activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, RETURN_CODE_ENABLE_NOTIFICATIONS);
    }


    /**Call request permission result from activity so you ensure when it is called for notification
     * permission that it is executed properly.*/
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                             int[] grantResults, Activity activity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (requestCode == RETURN_CODE_ENABLE_NOTIFICATIONS){
                PrefManager prefMan = PrefManager.getInstance();
                // Recorded before the outcome is examined, so any answer, including a cancelled
                // dialog with empty result arrays, counts as the request having been shown;
                // isNotificationPermissionPermanentlyDiasbled depends on this flag.
                prefMan.setNotificationPermissionRequestShown();

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted. Continue the action or workflow
                    // in your app.
                    prefMan.setNotificationTestPlanTodayTestsEnabled(true);
                    prefMan.setRecommendationNotificationEnabled(true);
                    prefMan.setStreakNotificationsEnabled(true);
                } else {
                    // Explain to the user that the feature is unavailable because the
                    // features requires a permission that the user has denied.
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        // The explanation screen opens only while Android still allows asking
                        // again; after a permanent denial nothing is shown here.
                        Intent mIntent = new Intent(activity, NotificationsRequestPermissionActivity.class);
                        // NO_HISTORY keeps the explanation screen out of the back stack once the
                        // user leaves it.
                        mIntent.setFlags(mIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        activity.startActivity(mIntent);
                    }
                }
            }
        }
    }


    /**Request to know if the notification permission is permanently disabled.*/
    public static boolean isNotificationPermissionPermanentlyDiasbled(Activity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android returns false from shouldShowRequestPermissionRationale both before the
            // first request and after a permanent denial, so the stored request-shown flag tells
            // the two apart; all three conditions must hold.
            return (!areNotificationsEnabled()
                    && (!activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
                    && PrefManager.getInstance().getNotificationPermissionRequestShown());
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 to 12 have no runtime prompt, so blocked notifications can only be fixed
            // in settings and count as permanent.
            return !areNotificationsEnabled();
        }
        // Below Android 8 this always reports false.
        return false;
    }


    /**Request to find out if notifications are enable in the android.*/
    public static boolean areNotificationsEnabled(){
        // Reads the app-wide system setting through the application context, independent of any
        // activity.
        return NotificationManagerCompat.from(AppLib.getContext()).areNotificationsEnabled();
    }

    private static void showNotificationsPermanentlyDisabledWarning(Activity activityFinal) {
        AlertDialog.Builder builder = Helper.getAlertDialogBuider(activityFinal);
        builder.setMessage(AppLib.getContext().getString(R.string.t_notifications_diasbled));
        builder.setPositiveButton(AppLib.getContext().getString(R.string.t_open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the app's details page in system settings, where the user can re-enable
                // notifications.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activityFinal.getPackageName(), null);
                intent.setData(uri);
                activityFinal.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(AppLib.getContext().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static boolean willShowSystemPermissionPrompt(Activity activity) {
        // True only on Android 13 and above, when the permission is not yet granted and Android
        // will still show its dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false;
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return false;
        return !isNotificationPermissionPermanentlyDiasbled(activity);
    }

    public static void openAppNotificationSettings(Activity activity) {
        Intent intent;
        // From Android 8 the app has its own notification settings page; older versions fall back
        // to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    /** Returns hint for user if action is needed, or null if ready */
    public static String getNotificationActionHint(Activity activity, boolean appEnabled, String askText, String systemSettingsText, String appSettingsText) {
        // Checked in priority order: runtime prompt, then system switch, then the app's own
        // toggle. For example, with the permission granted and system notifications on but
        // appEnabled false, appSettingsText is returned.
        if (NotificationPermissionManager.willShowSystemPermissionPrompt(activity)) {
            return askText;
        }
        if (!NotificationPermissionManager.areNotificationsEnabled()) {
            return systemSettingsText;
        }
        if (!appEnabled) {
            return appSettingsText;
        }
        return null;
    }

    /** Handles user clicking the action: if resolved, just enables the app toggle */
    public static void resolveNotificationIssue(Activity activity, boolean appEnabled, Runnable setAppEnabled) {
        // Each branch mirrors one in getNotificationActionHint and returns after a single step, so
        // one click fixes only the first blocking condition.
        if (NotificationPermissionManager.willShowSystemPermissionPrompt(activity)) {
            NotificationPermissionManager.checkNotificationPermission(activity);
            return;
        }
        if (!NotificationPermissionManager.areNotificationsEnabled()) {
            NotificationPermissionManager.openAppNotificationSettings(activity);
            return;
        }
        if (!appEnabled) {
            setAppEnabled.run();
            return;
        }
        // All resolved
    }

    public static void showStudyPlanNotificationDialog(FragmentActivity activity) {
        showReminderPermissionDialog(activity, R.string.testplan_created_title, R.string.testplan_created_notifications_explain);
    }

    public static void showReminderPermissionDialog(FragmentActivity activity, int titleResId, int explainResId) {
        // A finishing or destroyed activity cannot host the dialog fragment, so nothing is shown
        // in that case.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        PrefManager prefManager = PrefManager.getInstance();
        // Read once here and captured by the click handler, so a change made while the dialog is
        // open is not seen.
        boolean appEnabled = prefManager.isNotificationTestPlanTodayTestsEnabled();
        boolean needPermission = needsUserActionForNotifications(activity, appEnabled);
        // Nothing is shown when the system allows notifications and the test-plan toggle is
        // already on.
        if (!needPermission) return;
        String hint = getNotificationActionHint(activity,
                appEnabled,
                activity.getString(R.string.testplan_created_allow_notifications),
                activity.getString(R.string.testplan_created_notifications_disabled),
                activity.getString(R.string.testplan_created_notifications_app_disabled)
        );
        // The message starts with two newlines before the explanation, and any hint follows after
        // two more.
        String message = "\n\n" + activity.getString(explainResId);
        if (hint != null) {
            message += "\n\n" + hint;
        }
        Bundle args = new Bundle();
        args.putString(Constants.BUNDLE_DIALOG_OK_TITLE, activity.getString(titleResId));
        args.putString(Constants.BUNDLE_DIALOG_OK_TEXT, message);
        // The checkbox appears only when the runtime prompt cannot be used yet notifications are
        // blocked, leaving system settings as the only remedy; it starts checked.
        boolean showCheckbox = !NotificationPermissionManager.willShowSystemPermissionPrompt(activity)
                && !NotificationPermissionManager.areNotificationsEnabled();
        if (showCheckbox) {
            args.putString(Constants.BUNDLE_DIALOG_OK_CHECKBOX_TEXT, activity.getString(R.string.t_take_me_to_system_settings));
            args.putBoolean(Constants.BUNDLE_DIALOG_OK_CHECKBOX_CHECKED, true);
        }
        DialogOk dialog = new DialogOk();
        dialog.setArguments(args);
        dialog.setOnButtonClickListener(positive -> {
            // A positive click acts unless a shown checkbox was unchecked; the runnable only
            // switches on the test-plan toggle, which happens only once the permission and the
            // system switch are already fine.
            if (positive && (!showCheckbox || dialog.isCheckboxChecked())) {
                resolveNotificationIssue(activity,
                        appEnabled,
                        () -> PrefManager.getInstance().setNotificationTestPlanTodayTestsEnabled(true)
                );
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "tag_dialog_ok");
    }

    public static boolean needsUserActionForNotifications(Activity activity, boolean appEnabled) {
        // Same conditions as getNotificationActionHint, so this is true exactly when that method
        // would return a hint.
        if (willShowSystemPermissionPrompt(activity)) return true;
        if (!areNotificationsEnabled()) return true;
        return !appEnabled;
    }
}
