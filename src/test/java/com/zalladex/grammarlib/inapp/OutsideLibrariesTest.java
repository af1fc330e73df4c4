/*
 * Drives the app's billing, reminder and remote-configuration code under Robolectric and checks
 * what each leaves behind. The billing test feeds purchase lists straight into
 * InAppBillingGoogle2's update listener and reads the outcome from ProdManager's static queries.
 * The two reminder tests first store a plan or a daily quest, then call
 * NotificationEventReceiver.setupAlarm, fire the scheduled alarm by hand and wait through
 * AppTest's waitFor for the notification it posts. Each reminder test stores its data before it
 * schedules and fires the alarm, because the notification checked afterwards depends on that data.
 */
package com.zalladex.grammarlib.inapp;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationEventReceiver;

import com.android.billingclient.api.Purchase;
import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.quest.DailyQuestActivity;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.db.DailyQuestDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.DailyQuest;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.firebase.FirebaseConfigManager;
import com.zalladex.grammarlib.model.TestPlan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's classes on the outside libraries: store purchases, reminders, remote configuration. */
public class OutsideLibrariesTest extends AppTest {

    @Test
    public void aStorePurchaseUnlocksTheFullProductUntilTheStoreNoLongerReportsIt() throws Exception {
        // Robolectric's setup() takes the activity through create, start and resume, so the
        // billing object is built on an activity that is already resumed.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        InAppBillingGoogle2 billing = new InAppBillingGoogle2(activity);
        // This is checked before any purchase, so the true asserted later can only come from the
        // purchase list.
        assertFalse(ProdManager.hasFullProduct());

        // Play Billing's Purchase is built from the store's JSON plus a signature. Here the JSON
        // names ITEM_PCKG_1 as productId, with purchaseState 0 and acknowledged true. Nothing in
        // the test checks the signature string.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.zalladex.grammarlib\","
                + "\"productId\":\"" + ProdManager.ITEM_PCKG_1 + "\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "signature");
        // The update listener is called directly with the list, as a store update would deliver
        // it, so no store connection is needed for the product state to change.
        billing.purchaseUpdateListener.onPurchasesUpdated(Arrays.asList(purchase));
        assertTrue(ProdManager.hasFullProduct());
        // Both the general full-product check and the check for this one SKU must pass.
        assertTrue(ProdManager.hasProduct(ProdManager.ITEM_PCKG_1));

        // An empty list takes the product away again: the product state follows the latest list
        // given to the listener and does not add up earlier lists.
        billing.purchaseUpdateListener.onPurchasesUpdated(Collections.emptyList());
        assertFalse(ProdManager.hasFullProduct());
    }

    @Test
    public void theDailyAlarmPostsTheStudyPlanReminderWhenAPlanHasATestToday() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android 13 and later require the POST_NOTIFICATIONS runtime permission before an app may
        // post. Granting it on the shadowed application lets the reminder be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TestPlan plan = new TestPlan();
        // ModelAndContentTest makes the same call with count 2 and two codes and gets four dated
        // tests. Here the count is 1 and the only code is art1.
        plan.initFromTestResult("Articles", 1, Arrays.asList("art1"));
        plan.create();

        NotificationEventReceiver.setupAlarm(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // getNextScheduledAlarm returns the earliest alarm still pending, or null, so the
        // assertNotNull proves that setupAlarm scheduled one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Sending the alarm's PendingIntent delivers it at once instead of at its scheduled time.
        alarm.operation.send();
        // Polls until any notification exists. Its result is ignored here because the exact count
        // and id are asserted next.
        waitFor(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, with id 1. The quest reminder in the next test uses id 8, so
        // the two paths can be told apart.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void withoutAPlanTestTheDailyAlarmRemindsOfAnOpenDailyQuest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The recommendation setting is switched off first, so this run of the alarm goes without
        // it.
        PrefManager.getInstance().setRecommendationNotificationEnabled(false);
        DailyQuest quest = new DailyQuest();
        // The quest is dated with Helper.getTodayDateWithoutTime and stored through DailyQuestDAO
        // before the alarm is set.
        quest.setDate(Helper.getTodayDateWithoutTime().getTime());
        quest.setCode("art1");
        new DailyQuestDAO().insert(quest);

        NotificationEventReceiver.setupAlarm(app);
        // The result of getNextScheduledAlarm is dereferenced directly. An alarm that was never
        // scheduled therefore shows up as a NullPointerException, not as an assertion failure.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Unlike the previous test, this one asserts the wait's result, so it fails if waitFor
        // gives up before notification 8 appears.
        assertTrue(waitFor(() -> shadowOf(notifications).getNotification(8) != null));

        // Robolectric's shadow of the contentIntent returns the Intent it wraps, which shows which
        // activity a tap opens.
        Intent opened = shadowOf(shadowOf(notifications).getNotification(8).contentIntent).getSavedIntent();
        assertEquals(DailyQuestActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void remoteConfigurationGivesTheShippedDefaults() {
        // assertArrayEquals compares element by element, so this test fixes both the default SKUs
        // and their order.
        assertArrayEquals(new String[]{"pckg_1_sub1y_v1", "pckg_1_v1"}, FirebaseConfigManager.getInstance().getSkus());
    }
}
