/*
 * Reminds the user of test-plan tests due today. It asks TestPlanTestDAO for today's count and, if
 * that is above zero, posts a notification whose tap opens MainActivity with TestPlanActivity on
 * top. With no tests due nothing is shown and create() returns false.
 */
package com.zalladex.grammarlib.service.builder;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.testplan.TestPlanActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.db.TestPlanTestDAO;

public class NotificationTestPlanTodayTest extends AppNotificationBuilder {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "EDUCTIFY_STUDY_PLAN";
    private static final String CHANNEL_NAME = "EDUCTIFY_STUDY_PLAN";

    public NotificationTestPlanTodayTest(Context context) {
        super(context, NOTIFICATION_ID, CHANNEL_ID, context.getString(R.string.channel_testplan_name));
    }

    @Override
    public boolean create() {

        int countNewTests = new TestPlanTestDAO().getTests4TodayCount();

        if(countNewTests > 0) {

            String countString = String.valueOf(countNewTests);
            // Picks the word form by count: 1 uses t_test_1, 2 to 4 use t_test_2, and 5 or more
            // use t_test_5. For example, 3 becomes "3 " followed by t_test_2.
            if (countNewTests == 1)
                countString += " " + context.getString(R.string.t_test_1);
            else if (countNewTests < 5)
                countString += " " + context.getString(R.string.t_test_2);
            else
                countString += " " + context.getString(R.string.t_test_5);

            // The bold tags render because buildNotification passes the body through
            // Html.fromHtml. The format string needs one placeholder to receive this text.
            String bold = "<b>" + countString + "</b>";
            String message = String.format(context.getString(R.string.notif_testplan_today_tests_desc), bold);
            String title = context.getString(R.string.notif_testplan_today_tests_title);

            Intent resultIntent = new Intent(context, MainActivity.class);
            Intent testPlanIntent = new Intent(context, TestPlanActivity.class);
            testPlanIntent.putExtra(Constants.BUNDLE_POSITION_ID, 1);

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            taskStackBuilder.addNextIntent(resultIntent);
            taskStackBuilder.addNextIntent(testPlanIntent);

            super.buildNotification(title, message, taskStackBuilder);

            return true;
        }

        return false;
    }
}
