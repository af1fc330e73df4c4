/*
 * Robolectric tests of the statistics screen, which show grades per topic and per set and build a
 * study plan from a set's grade. Each test first records exam results with take(), then builds the
 * activity and idles the main looper before reading its lists. page() finds a list by its
 * adapter's type, not by its page position. The grading system is a preference shared with later
 * code, and GradeManager.invalidate() must follow any change to it. The plan test opens the
 * improve-grade dialog twice, without and then with an owned product, and checks the saved plan
 * through TestPlanDAO.
 */
package com.zalladex.grammarlib.activity.stats;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.TestPlan;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static com.zalladex.grammarlib.activity.quest.DailyQuestTest.answer;
import static com.zalladex.grammarlib.activity.quest.DailyQuestTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The statistics screen over the finished tests, and the study plan it offers to improve a grade. */
public class StatsTest extends AppTest {

    @org.junit.Test
    public void finishedTestsShowTheirGradePerTopicAndPerSet() throws Exception {
        // Results must be stored before the activity is built, because the activity reads them
        // during setup.
        take("art1", 6); // 60 %: D
        take("plu1", 10); // 100 %: A; the topic: 16 of 20, 80 %: B

        StatsTabsContainerActivity activity = Robolectric.buildActivity(StatsTabsContainerActivity.class).setup().get();
        // Runs the tasks that setup queued on the main looper, so the adapters are filled before
        // their counts are read.
        idle();
        ListView topics = page(activity, TopicsAdapter.class);
        assertEquals(1, topics.getCount());
        // A null convertView makes the adapter inflate a new row, so its texts can be read without
        // laying out the ListView.
        View topic = topics.getAdapter().getView(0, null, topics);
        assertEquals("Articles and nouns", text(topic, R.id.TextViewTestName));
        assertEquals("20", text(topic, R.id.TextViewTestQuestionCountVal));
        assertEquals("4", text(topic, R.id.TextViewTestErrorCountVal));
        assertEquals(R.drawable.grade_b, image(topic, R.id.ImageViewGrade));

        ListView sets = page(activity, QuestionSetsOverviewAdapter.class);
        assertEquals(2, sets.getCount());
        View set = sets.getAdapter().getView(0, null, sets);
        assertEquals("Articles: a, an, the", text(set, R.id.TextViewQuestionSetName));
        assertEquals(R.drawable.grade_d, image(set, R.id.ImgGrade));
        set = sets.getAdapter().getView(1, null, sets);
        assertEquals("Plural nouns", text(set, R.id.TextViewQuestionSetName));
        assertEquals(R.drawable.grade_a, image(set, R.id.ImgGrade));

        // the best grade's bar takes the same colour on the nine-step scale
        int bestColor = reachedColor(set);
        // Only the grade image should change when the scale changes, from grade_a to grade_9,
        // while the bar colour stays the same.
        PrefManager.getInstance().setGradingSystem(GradeManager.GRADE_SYSTEM_NUMBERS_9_1_UK);
        // Called after the preference change and before the new activity is built, so that
        // activity's setup grades with the nine-step system.
        GradeManager.invalidate();
        // A fresh activity is built so its adapters are made under the new grading system.
        activity = Robolectric.buildActivity(StatsTabsContainerActivity.class).setup().get();
        idle();
        sets = page(activity, QuestionSetsOverviewAdapter.class);
        set = sets.getAdapter().getView(1, null, sets);
        assertEquals(R.drawable.grade_9, image(set, R.id.ImgGrade));
        assertEquals(bestColor, reachedColor(set));
    }

    @org.junit.Test
    public void improvingAGradeMakesAStudyPlanWithTheFullVersionOnly() throws Exception {
        take("art1", 6); // D, grade value 4: a plan of 4 tests

        StatsTabsContainerActivity activity = Robolectric.buildActivity(StatsTabsContainerActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.ViewPager)).setCurrentItem(2);
        // Moving to the third page before idling lets the pager create that page, so page() can
        // find the detail list among the pager's children.
        idle();
        ListView detail = page(activity, QuestionSetDetailAdapter.class);
        View row = detail.getAdapter().getView(0, null, detail);
        assertEquals("Articles: a, an, the", text(row, R.id.TextViewTestName));
        row.findViewById(R.id.ButtonImrpoveGrade).performClick();
        View dialog = dialogView(activity);
        // With no owned product, plan creation is disabled and the offer to buy the full version
        // is shown.
        assertFalse(dialog.findViewById(R.id.ButtonCreatePlan).isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ContBuyFull).getVisibility());
        // Closing the dialog first means the next click opens it again, this time with the product
        // owned.
        userClick(dialog.findViewById(R.id.ButtonNo));

        // Marking ITEM_PCKG_1 as owned is what enables the create button when the dialog opens the
        // second time.
        ProdManager.storeOwnedProduct(ProdManager.ITEM_PCKG_1);
        row.findViewById(R.id.ButtonImrpoveGrade).performClick();
        dialog = dialogView(activity);
        // The plan name defaults to the name of the set being improved.
        assertEquals("Articles: a, an, the", text(dialog, R.id.EditTextPlanName));
        userClick(dialog.findViewById(R.id.ButtonCreatePlan));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ButtonOK).getVisibility());

        // No plan existed before this test, so exactly one plan is expected here.
        List<TestPlan> plans = new TestPlanDAO().loadAll(null);
        assertEquals(1, plans.size());
        assertEquals("Articles: a, an, the", plans.get(0).getName());
        // A plan's tests are loaded separately from the plan itself, so getTests() is read only
        // after loadTests().
        plans.get(0).loadTests();
        assertEquals(4, plans.get(0).getTests().size());
        // The improved set itself is the last of the plan's four tests.
        assertEquals("art1", plans.get(0).getTests().get(3).getCode());
    }

    /**
     * Builds a 10-question exam for one set code from the first category and answers rightAnswers
     * of them correctly; for example, ("art1", 6) gives 6 of 10.
     */
    private static void take(String code, int rightAnswers) throws Exception {
        answer(new TestFactory(EnumTestType.EXAM).createTest(ContentLoader.getQuestionCategoryDescriptor().get(0),
                Arrays.asList(code), 10, false), rightAnswers);
    }

    /** The list of the pager's page whose list has that adapter. */
    private static ListView page(StatsTabsContainerActivity activity, Class<?> adapter) {
        ViewGroup pager = activity.findViewById(R.id.ViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.ListView);
            if (adapter.isInstance(list.getAdapter()))
                return list;
        }
        // Reached when no page's list has the adapter type, which fails the test with the type's
        // name.
        throw new AssertionError("no page with " + adapter.getSimpleName());
    }

    private static View dialogView(StatsTabsContainerActivity activity) {
        // Idling lets the fragment transaction commit, so findFragmentByTag can see the dialog.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tag_dialog_create_study_plan");
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    private static int reachedColor(View set) {
        return ((NumberProgressBar) set.findViewById(R.id.NumberProgressBar)).getReachedBarColor();
    }

    private static int image(View parent, int id) {
        // getCreatedFromResId gives the resource id the drawable was made from, so callers compare
        // it against R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }


    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
