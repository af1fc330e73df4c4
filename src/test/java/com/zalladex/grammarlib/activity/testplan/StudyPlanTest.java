/*
 * Drives the study-plan screens from start to end under Robolectric. The first test walks the
 * creation wizard one step at a time and reads the stored plan back through TestPlanDAO. It then
 * hands the wizard's result to the plan list and checks what the list shows. The second test
 * stores a two-day plan directly, then taps its tests from the today page and from the plan's test
 * list. Every check runs after idle(), so posted main-looper work has finished, and taps go
 * through clickView(), which moves the clock forward first.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.zalladex.grammarlib.AppTest;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.activity.stats.StatsTabsContainerActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.TestPlanTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.zalladex.grammarlib.activity.quest.DailyQuestTest.answer;
import static com.zalladex.grammarlib.activity.quest.DailyQuestTest.click;
import static com.zalladex.grammarlib.activity.quest.DailyQuestTest.stepView;
import static com.zalladex.grammarlib.activity.quest.DailyQuestTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Study plans: the wizard that makes one, the plan list, and the planned tests started from the screens. */
public class StudyPlanTest extends AppTest {

    @org.junit.Test
    public void theWizardStoresThePlanWithItsDatedTestsAndTheListShowsIt() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the first assertion.
        ActivityController<TestPlanActivity> controller = Robolectric.buildActivity(TestPlanActivity.class).setup();
        TestPlanActivity activity = controller.get();
        idle();
        // The database holds no plan yet, so the list screen shows its help panel instead of a
        // plan.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ContTestPlanHelp).getVisibility());
        clickView(activity.findViewById(R.id.FabTestPlanAdd));
        // The wizard is started for a result, and this same intent later builds the wizard and
        // delivers RESULT_OK back to the list.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TestPlanCreateWizardActivity.class.getName(), intent.getComponent().getClassName());

        TestPlanCreateWizardActivity wizard = Robolectric.buildActivity(TestPlanCreateWizardActivity.class, intent)
                .setup().get();
        View stepper = wizard.findViewById(R.id.StepperLayout);
        // Pressing Next with nothing chosen is rejected: a toast gives the reason and the stepper
        // never creates the fragment for step 2.
        click(stepper, "Next");
        // no topic checked: the wizard stays on step 1 and says why
        assertEquals("Please choose at least one topic.", ShadowToast.getTextOfLatestToast());
        // The stepper tags each step fragment as "stepper:<layout id>:<index>", so a null lookup
        // for index 1 proves the second step was never added.
        assertEquals(null, wizard.getSupportFragmentManager().findFragmentByTag("stepper:" + stepper.getId() + ":1"));
        ListView sets = stepView(wizard, stepper, 0).findViewById(R.id.ListView);
        // Clicks on rows 0 and 1 of the first step's list select the first two topic sets. The
        // code checks them later by their codes.
        sets.performItemClick(null, 0, 0); // art1
        sets.performItemClick(null, 1, 1); // plu1
        click(stepper, "Next");

        // a week from today, studying on Mondays, Wednesdays and Fridays
        Calendar end = Calendar.getInstance();
        // Adding 6 days to today gives a seven-day span. Such a span holds each weekday exactly
        // once, so three study days give exactly three dated tests.
        end.add(Calendar.DAY_OF_MONTH, 6);
        ((DatePicker) stepView(wizard, stepper, 1).findViewById(R.id.DatePickerEnd))
                .updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        click(stepper, "Next");
        View days = stepView(wizard, stepper, 2);
        for (int id : new int[]{R.id.ChckMon, R.id.ChckWed, R.id.ChckFri})
            ((CheckBox) days.findViewById(id)).setChecked(true);
        click(stepper, "Next");
        View last = stepView(wizard, stepper, 3);
        ((EditText) last.findViewById(R.id.EditTextPlanName)).setText("Articles");
        ((Spinner) last.findViewById(R.id.SpinnerStrategy)).setSelection(EnumStudyStrategy.MIXED.value());
        click(stepper, "Complete");
        // Complete saves the plan and closes the wizard. The result code is read only once the
        // wizard is finishing.
        assertTrue(waitFor(wizard::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());

        List<TestPlan> plans = new TestPlanDAO().loadAll(null);
        assertEquals(1, plans.size());
        TestPlan plan = plans.get(0);
        assertEquals("Articles", plan.getName());
        // getTests() is read only after loadTests(), which fills the plan's tests from storage.
        plan.loadTests();
        List<TestPlanTest> tests = plan.getTests();
        // With Mon, Wed and Fri each falling once in the seven days, the wizard stores 3 tests.
        assertEquals(3, tests.size());
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 3; i++) {
            // The two chosen topics alternate over the dates: art1, plu1, art1.
            assertEquals(i % 2 == 0 ? "art1" : "plu1", tests.get(i).getCode());
            day.setTimeInMillis(tests.get(i).getDateStartMilis());
            assertTrue(Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.FRIDAY).contains(day.get(Calendar.DAY_OF_WEEK)));
            // Every test date falls on a chosen weekday and never after the picked end date.
            assertTrue(tests.get(i).getDateStartMilis() <= end.getTimeInMillis());
        }

        // The wizard's result is delivered while the list is paused, then the list resumes, the
        // way it would after coming back from the wizard.
        controller.pause();
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        controller.resume();
        idle();
        // notifications are not allowed yet: the created plan is told with a hint about them
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_ok") != null);
        assertEquals("Articles", text(activity.getWindow().getDecorView(), R.id.TextViewTestPlanName));
        // No planned test has been taken yet, so progress reads 0%.
        assertEquals("0%", text(activity.getWindow().getDecorView(), R.id.TextViewProgress));
        clickView(activity.findViewById(R.id.TextViewNavigStats));
        Intent stats = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatsTabsContainerActivity.class.getName(), stats.getComponent().getClassName());
        // getIntExtra falls back to 0, so this also checks that the plan id was really put into
        // the intent.
        assertEquals(plan.getPlanId(), stats.getIntExtra(Constants.BUNDLE_PLAN_ID, 0));
    }

    @org.junit.Test
    public void aDueTestStartsAFinishedOneShowsItsResultAndAFutureOneAsksFirst() throws Exception {
        // The plan is stored directly, without the wizard, with one topic spread over two days.
        TestPlan plan = new TestPlan();
        plan.initFromTestResult("Articles", 2, Arrays.asList("art1")); // today and tomorrow
        plan.create();

        ActivityController<TestPlanActivity> controller = Robolectric.buildActivity(TestPlanActivity.class,
                new Intent().putExtra(Constants.BUNDLE_POSITION_ID, 1)).setup();
        TestPlanActivity activity = controller.get();
        idle();
        ListView today = activity.findViewById(R.id.ListView);
        // Only today's test is due, so the list has a single row.
        assertEquals(1, today.getCount());
        today.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        Test test = (Test) started.getSerializableExtra(Constants.BUNDLE_OBJ_TEST);
        // The started test carries the id of the planned test it belongs to. That is how the
        // result is linked back to the plan.
        assertEquals(plan.getTests().get(0).getId(), test.getTestPlanTestId());
        answer(test, 8);

        // Pausing and resuming makes the screen reload, so the finished test shows up in the
        // rebuilt row.
        controller.pause().resume();
        idle();
        today = activity.findViewById(R.id.ListView);
        // The adapter row is built directly with no recycled view, so its check mark and button
        // label can be read.
        View row = today.getAdapter().getView(0, null, today);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ImageViewCheck).getVisibility());
        assertEquals("Result", text(row, R.id.ButtonLaunchTest));
        // Tapping a done test now opens its result rather than a new run, keyed by the stored user
        // test's id.
        today.performItemClick(null, 0, 0);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultsDetailActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(test.getUserTest().getTestId(), result.getIntExtra(Constants.BUNDLE_TEST_ID, 0));

        // tomorrow's test, from the plan's test list, starts only once confirmed
        ((ViewPager) activity.findViewById(R.id.ViewPager)).setCurrentItem(0);
        idle();
        // One of the plan's two tests is done, so progress shows 50. The percent sign is stripped
        // before comparing.
        assertEquals("50", text(activity.getWindow().getDecorView(), R.id.TextViewProgress).replace("%", ""));
        clickView(activity.findViewById(R.id.TextViewNavigTests));
        idle();
        // The lookup is scoped to the view with id 100. The today page's list shares
        // R.id.ListView, and this keeps the search off it.
        ListView all = activity.findViewById(100).findViewById(R.id.ListView);
        assertEquals(2, all.getCount());
        // Row 1 is tomorrow's test. Its tap opens a confirmation dialog instead of starting the
        // test.
        all.performItemClick(null, 1, 1);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only after the positive button is pressed is TestActivity started, and it carries the
        // second planned test's id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(plan.getTests().get(1).getId(),
                ((Test) started.getSerializableExtra(Constants.BUNDLE_OBJ_TEST)).getTestPlanTestId());
    }

    private static void clickView(View view) {
        // The clock moves a second forward before every tap, so a tap soon after the previous one
        // is not held back by a time-based click guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    private static void idle() {
        // This runs every task already queued on the main looper without moving the clock, so
        // delayed posts are left waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
