/*
 * Shows statistics in three tabs that all draw on one Stat loaded by StatManager for a plan id,
 * where 0 means every test. onCreate reads the id, sets the plan subtitle and links the tabs to
 * the pager. onResume reloads the Stat and installs a fresh pager adapter, whose buildPage fills
 * each page's list from that Stat. Row buttons lead to test selection, a ten-question exam, the
 * theory screen or the study-plan dialog, and checkProductAndOpenCart can stop the first three for
 * a locked product.
 */
package com.zalladex.grammarlib.activity.stats;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.AbstractPagerAdapter;
import com.zalladex.grammarlib.activity.dialog.DialogCreateStudyPlan;
import com.zalladex.grammarlib.activity.learn.LearnMainActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.activity.test.TestSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.StatManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.TestPlan;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Statistics of the finished tests in three tabs: the topics (categories/classes) with their
 * progress over time, an overview of the question sets and the detail of each set. Shows all
 * tests, or only the tests of one study plan when started with Constants.BUNDLE_PLAN_ID.
 */
public class StatsTabsContainerActivity extends BaseActivity {
    /**
     * The number of questions in a test started from the detail tab.
     */
    private static final int QUESTION_COUNT = 10;
    /**
     * Three pages share the same layout, and the position alone decides their content; the array's
     * length must match the three titles.
     */
    private static final int[] PAGES = {
            R.layout.activity_stats_page, R.layout.activity_stats_page, R.layout.activity_stats_page
    };

    private int planId = 0;
    private Stat stat;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views and the action bar are built with
        // it.
        setTheme(R.style.AppThemeWithoutShadow);
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_stats_tabs);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // 0 (no extra) = all tests
            planId = extras.getInt(Constants.BUNDLE_PLAN_ID);
        }

        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        getMyActionBar().setElevation(0);
        // Only a positive id names a plan; its name is loaded into a new TestPlan and shown as the
        // subtitle.
        if (planId > 0) {
            TestPlan testPlan = new TestPlan();
            new TestPlanDAO().load(planId, testPlan);
            getMyActionBar().setSubtitle(testPlan.getName());
        }

        viewPager = (ViewPager) findViewById(R.id.ViewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.Tabs);
        // The tabs follow the pager's adapter, so their titles appear once onResume installs one.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reloaded on every resume, so a test taken from here shows up on return
        stat = new StatManager().loadStats(planId);
        // A new adapter is installed on every resume, so the tab index is read first and restored
        // afterwards to keep the user on the same tab.
        int currentItem = viewPager.getCurrentItem();
        viewPager.setAdapter(new StatsPagerAdapter());
        viewPager.setCurrentItem(currentItem);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finishWithAnim();
        return true;
    }

    private class StatsPagerAdapter extends AbstractPagerAdapter {
        /**
         * Titles by position are topics, sets and detail; buildPage relies on the same order.
         */
        private final String[] titles = {
                getString(R.string.t_stats_tab_topics), getString(R.string.t_stats_tab_sets), getString(R.string.t_stats_tab_detail)
        };

        StatsPagerAdapter() {
            super(StatsTabsContainerActivity.this, PAGES);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        protected void buildPage(ViewGroup pageView, int position) {
            ListView listView = (ListView) pageView.findViewById(R.id.ListView);
            TextView tEmpty = (TextView) pageView.findViewById(R.id.TextViewEmpty);
            tEmpty.setTypeface(AppLib.typefaceLite);
            // With no tests, every tab shows only the empty text; the check runs per page, since
            // each page is built separately.
            if (stat.getTests().isEmpty()) {
                tEmpty.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                return;
            }
            tEmpty.setVisibility(View.GONE);

            if (position == 0) {
                TopicsAdapter adapter = new TopicsAdapter(mContext, R.layout.activity_stats_item,
                        stat.getCategoryStats(), false, stat);
                // A tap on a topic's button opens test selection for that group.
                adapter.setOnBtnClickListener(questionSetGroup -> launchTestSelect(questionSetGroup));
                listView.setAdapter(adapter);
            } else if (position == 1) {
                listView.setAdapter(new QuestionSetsOverviewAdapter(mContext, R.layout.activity_stats_sets_item, stat.getTestStats()));
            } else {
                // The detail tab uses the same test stats as the overview tab but adds buttons for
                // a test, the theory and a study plan.
                QuestionSetDetailAdapter adapter = new QuestionSetDetailAdapter(mContext, R.layout.activity_stats_item,
                        stat.getTestStats(), false);
                adapter.setOnBtnClickListener(new QuestionSetDetailAdapter.OnBtnClickListener() {
                    @Override
                    public void onClickLaunchTest(StatTest stats) {
                        launchTest(stats.getQuestionSet());
                    }

                    @Override
                    public void onClickOpenTheory(StatTest stats) {
                        launchTheory(stats.getQuestionSet());
                    }

                    @Override
                    public void onClickImproveGrade(StatTest stats) {
                        showCreateStudyPlan(stats);
                    }
                });
                listView.setAdapter(adapter);
            }
        }
    }

    private void launchTestSelect(QuestionSetGroup questionSetGroup) {
        // categories may be paid; a locked one opens the cart
        if (questionSetGroup instanceof QuestionSetCategory
                && checkProductAndOpenCart(((QuestionSetCategory) questionSetGroup).getPaidCode())) {
            return;
        }
        // Groups that are not categories reach this point without any purchase check.
        Intent intent = new Intent(this, TestSelectActivity.class);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, questionSetGroup);
        startActivityWithAnim(intent);
    }

    private void launchTest(QuestionSet questionSet) {
        if (checkProductAndOpenCart(questionSet.getPaidCode())) {
            return;
        }
        Test test;
        try {
            // An exam of QUESTION_COUNT questions drawn from this one set only, named after the
            // set and filed under its category.
            test = new TestFactory(EnumTestType.EXAM).createTest(questionSet.getName(), questionSet.getCategoryId(), 0,
                    Arrays.asList(questionSet.getCode()), QUESTION_COUNT, false, false, false);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }
        // A null test means none could be built for the set, which is reported with a short
        // not_found toast.
        if (test == null) {
            ToastHandler.showToast(this, getString(R.string.not_found), Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
        intent.putExtra("class", StatsTabsContainerActivity.class.toString());
        // NO_HISTORY keeps the test screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityWithAnim(intent);
    }

    private void launchTheory(QuestionSet questionSet) {
        if (checkProductAndOpenCart(questionSet.getPaidCode())) {
            return;
        }
        // The learn content and the category are both looked up by the set's code and passed along
        // with the set.
        QuestionSetLearn questionSetLearn = ContentLoader.getLearnByCode(questionSet.getCode());
        QuestionSetCategory group = ContentLoader.getQuestionSetCategoryByCode(questionSet.getCode());
        Intent intent = new Intent(this, LearnMainActivity.class);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET, questionSet);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET_LEARN, questionSetLearn);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, group);
        startActivityWithAnim(intent);
    }

    /**
     * Offers a study plan for the set; the dialog itself asks for the full version and tells when
     * the set is already planned.
     */
    private void showCreateStudyPlan(StatTest stats) {
        Bundle args = new Bundle();
        // The dialog receives the set as a one-element ArrayList of codes, a Serializable list
        // type.
        args.putSerializable(Constants.BUNDLE_OBJ_QUESTION_SET, new ArrayList<>(Arrays.asList(stats.getCode())));
        args.putString(Constants.BUNDLE_TEST_NAME, stats.getQuestionSet().getName());
        // The current grade value, computed from the set's errors and question count, goes along
        // with the name.
        args.putInt(Constants.BUNDLE_GRADE, GradeManager.getGradingSystem().getGrade(stats.getErrors(), stats.getQuestionCount()).getGradeValue());

        final DialogCreateStudyPlan dialog = new DialogCreateStudyPlan();
        dialog.setArguments(args);
        // When the user acts on the dialog, it is closed first and then the upsell is shown.
        dialog.setOnUserActionListener(() -> {
            dialog.dismiss();
            showUpSell("", false);
        });
        dialog.show(getSupportFragmentManager(), "tag_dialog_create_study_plan");
    }
}
