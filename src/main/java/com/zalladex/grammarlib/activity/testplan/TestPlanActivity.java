/*
 * Hosts a two-tab pager for study plans: a plan list tab and a tab of tests due today. Each
 * onResume reloads plans from TestPlanDAO and then rebuilds the pager, so the tabs show updated
 * statuses after the user returns from another screen. The tab fragments reach back through the
 * public methods: getTestPlans for the loaded list, the refresh flags, testDetail to open or
 * launch a plan test, and launchTheory to open the matching learning material. lastOpenPageIdx is
 * saved before leaving and reapplied when the pager is rebuilt, so the user lands on the same tab.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.ViewPagerAdapter;
import com.zalladex.grammarlib.activity.learn.LearnMainActivity;
import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.TestPlanTest;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TestPlanActivity extends BaseActivity {
    /**
     * Sizes refreshFragments and must match the number of tabs added in buildView.
     */
    private static final int FRAGMENT_COUNT = 2;
    /**
     * Number of questions requested from TestFactory for each plan test.
     */
    private static final int QUESTION_COUNT = 10;

    private ViewPager viewPager;
    /**
     * Tab to select when the pager is rebuilt; it comes from the launching intent, from testDetail
     * or from setLastOpenPageIdx.
     */
    private int lastOpenPageIdx = 0;

    private List<TestPlan> testPlans;
    private int planId = 0;
    private TabLayout tabLayout;
    private boolean[] refreshFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeWithoutShadow);
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_testplan);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lastOpenPageIdx = extras.getInt(Constants.BUNDLE_POSITION_ID);
        }

        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActionBar().setElevation(0);

        // One flag per tab position, all false at start.
        refreshFragments = new boolean[FRAGMENT_COUNT];
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data must be loaded before buildView, because the fragments created there read testPlans
        // from this activity.
        loadData();
        buildView();
    }

    private void buildView() {
        viewPager = (ViewPager) findViewById(R.id.ViewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        TestPlanFragmentPlanList testPlanFragment = new TestPlanFragmentPlanList();
        adapter.addFragment(testPlanFragment, getString(R.string.t_testplan_tab_plan_list));
        TestPlanFragmentTodayView testPlanFragmentToday = new TestPlanFragmentTodayView();
        adapter.addFragment(testPlanFragmentToday, getString(R.string.t_testplan_tab_today_tests));
        viewPager.setAdapter(adapter);
        // Restores the saved tab, because a new adapter would otherwise start on the first page.
        viewPager.setCurrentItem(lastOpenPageIdx);

        tabLayout = (TabLayout) findViewById(R.id.Tabs);
        tabLayout.setupWithViewPager(viewPager);
        //set tab icons
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_study_plan_36dp);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_today_tests_36dp);
    }

    public List<TestPlan> getTestPlans() {
        return testPlans;
    }

    public void loadData() {
        TestPlanDAO testPlanDAO = new TestPlanDAO();
        // Both status updates run before loadAll, so the loaded plans already reflect expired and
        // fully finished plans.
        testPlanDAO.autoFinishExpiredPlans();
        testPlanDAO.setCompletedIfAllTestsFinished();
        //if button for not displaying completed plans is pressed, lets extend DB query
        testPlans = testPlanDAO.loadAll(
                PrefManager.getInstance().isHideCompletedPlansEnabled() ? EnumTestPlanStatus.ACTIVE.value() : null
        );
    }

    /**
     * Flags are indexed by tab position; any position other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setFlagRefreshFragment(int position) {
        refreshFragments[position] = true;
    }

    public void unsetFlagRefreshFragment(int position) {
        refreshFragments[position] = false;
    }

    public boolean getFlagRefreshFragment(int position) {
        return refreshFragments[position];
    }

    public void testDetail(TestPlanTest currentTestPlanTest) {
        // Remembers the current tab so onResume returns to it after the opened screen closes.
        lastOpenPageIdx = viewPager.getCurrentItem();
        // A positive test id means a result is already stored, so its result detail is shown
        // instead of a new test.
        if (currentTestPlanTest.getTestId() > 0) { //finished test, detail
            Intent intent = new Intent(TestPlanActivity.this, ResultsDetailActivity.class);
            intent.putExtra(Constants.BUNDLE_TEST_ID, currentTestPlanTest.getTestId());
            startActivityWithAnim(intent);
        } else { //not yet finished test. LAUNCH or LAUNCH WARNING
            int startDateDiff = Helper.daysFromToday(currentTestPlanTest.getDateStartMilis());
            // If daysFromToday returns 0 or -3, the test launches at once; if it returns 2, the
            // user is asked to confirm an early start.
            if (startDateDiff <= 0) {
                launchTest(currentTestPlanTest);
            } else if (startDateDiff > 0) {
                launchTestDialog(currentTestPlanTest, startDateDiff, new Date(currentTestPlanTest.getDateStartMilis()));
            }
        }
    }

    public void launchTheory(TestPlanTest currentTestPlanTest) {
        QuestionSet questionSet = ContentLoader.getQuestionSetDescriptorFromCode(currentTestPlanTest.getCode());
        if (questionSet == null) {
            // Returns without any message when no descriptor matches the code, unlike launchTest,
            // which shows a toast.
            return;
        }
        QuestionSetLearn questionSetLearn = ContentLoader.getLearnByCode(questionSet.getCode());
        QuestionSetCategory group = ContentLoader.getQuestionSetCategoryByCode(questionSet.getCode());

        Intent intent = new Intent(this, LearnMainActivity.class);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET, questionSet);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET_LEARN, questionSetLearn);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, group);
        // Passes the plan test id so the learning screen can tie its activity to this plan entry.
        intent.putExtra(Constants.BUNDLE_OBJ_TEST_PLAN_TEST_ID, currentTestPlanTest.getId());
        startActivityWithAnim(intent);
    }

    private void launchTest(TestPlanTest currentTestPlanTest) {
        TestFactory testFactory = new TestFactory(EnumTestType.EXAM);
        QuestionSet questionSet = ContentLoader.loadQuestionSetFromCode(currentTestPlanTest.getCode());
        if (questionSet == null) {
            ToastHandler.showToast(this, getString(R.string.not_found), Toast.LENGTH_SHORT);
            return;
        }
        // Wraps the single code in a fixed-size one-element list, as createTest takes a list of
        // codes.
        List<String> codes = Arrays.asList(currentTestPlanTest.getCode());
        Test test;
        try {
            test = testFactory.createTest(currentTestPlanTest.getTestName(), questionSet.getCategoryId(), 0, codes, QUESTION_COUNT, false, false, false);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        if (test == null) { // data problem
            // A null test is also only reported, with the codes joined into the message to help
            // find the content problem.
            FirebaseCrashlytics.getInstance().recordException(new Exception("TestPlanTest exception - NO TEST AVAILABLE, codes:" + Helper.getListAsString(codes)));
        } else {
            // Links the generated test to its plan entry before it is passed in the intent.
            test.setTestPlanTestId(currentTestPlanTest.getId());
            Intent intent = new Intent(this, TestActivity.class);
            intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
            // Class.toString gives "class " followed by the full class name, and this string is
            // what is sent as the "class" extra.
            intent.putExtra("class", TestPlanActivity.class.toString());
            // With NO_HISTORY, the test screen is not kept on the back stack once the user leaves
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityWithAnim(intent);
        }
    }

    private void launchTestDialog(final TestPlanTest currentTestPlanTest, int startDateDiff, Date startDate) {
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());
        // The date is wrapped in bold tags, which Html.fromHtml renders when the message is set.
        String dialogMsg = getString(R.string.dialog_testplan_test_scheduled_launch_now, "<b>" + dateFormat.format(startDate) + "</b>");

        AlertDialog.Builder builder = Helper.getAlertDialogBuider(this);
        builder.setMessage(Html.fromHtml(dialogMsg));

        builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Runs the same launch path as a test that is due now.
                launchTest(currentTestPlanTest);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    public void setLastOpenPageIdx(int lastOpenPageIdx) {
        this.lastOpenPageIdx = lastOpenPageIdx;
    }
}
