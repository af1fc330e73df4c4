/*
 * Posts at most one recommended-test notification once the app has gone unopened for longer than
 * 84,000,000 ms. The launch time is checked at once; recommendations then load in the background.
 * The callback walks them in order, skips paid ones unless the full product is owned, and posts
 * the first whose test can be built. Tapping opens MainActivity with TestActivity on top, carrying
 * that Test.
 */
package com.zalladex.grammarlib.service.builder;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.TestRecommendation;
import com.zalladex.grammarlib.model.TestRecommendationBuilder;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public class NotificationRecommendation extends AppNotificationBuilder {

    private static final int NOTIFICATION_ID = 2;
    private static final String CHANNEL_ID = "EDUCTIFY_RECOMMENDATIONS";
    private static final String CHANNEL_NAME = "EDUCTIFY_RECOMMENDATIONS";

    private static final long RECOMMENDATION_TEST_NOTIFICATION_AFTER = 84000000; // 23h 20min

    public NotificationRecommendation(Context context) {
        super(context, NOTIFICATION_ID, CHANNEL_ID, context.getString(R.string.channel_recommendation_name));
    }

    @Override
    public boolean create() {

        // Read once here and captured by the callback, so a purchase made while recommendations
        // are loading is not seen until the next call.
        final boolean personalized = ProdManager.hasFullProduct();

        Date lastLaunch = new Date(PrefManager.getInstance().getAppLastLaunchDateTime());

        // Example: a last launch 30 hours ago gives 108,000,000 ms, above the limit, so processing
        // goes on. Exactly 84,000,000 still returns false because the test uses <=.
        long millisFromLastLaunch = new Date().getTime() - lastLaunch.getTime();

        //if the app was run within the last RECOMMENDATION_TEST_NOTIFICATION_AFTER milliseconds, do not bother with recommendation tests
        if(millisFromLastLaunch <= RECOMMENDATION_TEST_NOTIFICATION_AFTER) {
            return false;
        }

        final TestRecommendationBuilder recommendationBuilder = TestRecommendationBuilder.getInstance();
        recommendationBuilder.initRecomendationsAsync(new TestRecommendationBuilder.OnRecommendationInitListener() {
            @Override
            public void onInitCompleted() {

                if(recommendationBuilder.getCount() != 0) {

                    for (TestRecommendation r : recommendationBuilder.getRecommendations()) {

                        if(r == null || (r.isPaid() && !personalized))
                            continue;

                        // Stopping at the first success keeps it to one notification; a failed
                        // build moves on to the next recommendation.
                        if(buildRecommendationNotification(r)) {
                            return;
                        }
                    }
                }
            }
        });

        // True is returned as soon as loading starts, before the callback runs, so it does not
        // mean a notification was shown.
        return true;
    }

    /**
     * Builds an exam-type Test from the recommendation's code and question count. An IOException
     * returns false so the caller's loop tries the next item.
     */
    private boolean buildRecommendationNotification(TestRecommendation r) {

        Test test;
        try {
            test = new TestFactory(EnumTestType.EXAM).createTest(r.getTestName(), r.getCategoryId(), r.getCategoryIdType(), Arrays.asList(r.getCode()), r.getQuestionCount(), false,false, false);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        String title = context.getString(R.string.t_recommended_test);
        String message = r.getReason();

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra(Constants.BUNDLE_QS_CODE_LAUNCHED, r.getCode());
        Intent testIntent = new Intent(context, TestActivity.class);
        testIntent.putExtra("class", NotificationRecommendation.class.toString());
        testIntent.putExtra(Constants.BUNDLE_OBJ_TEST, test);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        taskStackBuilder.addNextIntent(resultIntent);
        taskStackBuilder.addNextIntent(testIntent);

        super.buildNotification(title, message, taskStackBuilder);

        return true;
    }
}
