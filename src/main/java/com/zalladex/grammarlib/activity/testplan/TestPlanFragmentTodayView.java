/*
 * Lists today's planned tests from TestPlanTestDAO in TestPlanActivity's tab, or shows a no-tests
 * text when there are none. Data and view are rebuilt on every resume, and also when the tab
 * becomes visible after another tab has set this tab's refresh flag in the activity. Taps on a row
 * or a button are passed to the activity's testDetail and launchTheory, so this fragment only
 * displays the list.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.model.TestPlanTest;

import java.util.List;

/**
 * Tab of TestPlanActivity with the tests planned for today in the active plans. A row (or its
 * test button) opens the test or its result, the theory button the theory of the set.
 */
public class TestPlanFragmentTodayView extends Fragment {
    /** Position of this tab in TestPlanActivity, the index of its refresh flag. */
    private static final int TAB_POSITION = 1;

    private View view;
    private ListView listView;
    private TextView tNoTests;
    /**
     * Replaced on every load; row clicks index into this list, which matches what the adapter was
     * given.
     */
    private List<TestPlanTest> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_testplan_today, container, false);
        listView = (ListView) view.findViewById(R.id.ListView);
        tNoTests = (TextView) view.findViewById(R.id.TextViewNoTests);
        tNoTests.setTypeface(AppLib.typefaceLite);
        return view;
    }

    /** Reload data and view on every resume (a test taken meanwhile shows as done) */
    @Override
    public void onResume() {
        super.onResume();
        ((TestPlanActivity) getActivity()).unsetFlagRefreshFragment(TAB_POSITION);
        loadData();
        buildView();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // a plan deleted on the other tab sets this tab's flag
        TestPlanActivity parentActivity = (TestPlanActivity) getActivity();
        // setMenuVisibility can run before the view exists or while the fragment is detached, so
        // the view and activity are checked before the flag.
        if (visible && view != null && parentActivity != null && parentActivity.getFlagRefreshFragment(TAB_POSITION)) {
            parentActivity.unsetFlagRefreshFragment(TAB_POSITION);
            loadData();
            buildView();
        }
    }

    private void loadData() {
        // Each call creates a new DAO and replaces the whole list.
        list = new TestPlanTestDAO().loadAll(0, true, true);
    }

    private void buildView() {
        // An empty day hides the list and shows the no-tests text.
        if (list.isEmpty()) {
            tNoTests.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }
        tNoTests.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // A new adapter is made on each rebuild, so its list is always the one just loaded.
        TestPlanTestsAdapter adapter = new TestPlanTestsAdapter(getActivity(), R.layout.activity_testplan_tests_fragment_item, list);
        adapter.setOnMyClickListener(new TestPlanTestsAdapter.OnMyClickListener() {
            @Override
            public void onTheoryClick(TestPlanTest testPlanTest) {
                ((TestPlanActivity) getActivity()).launchTheory(testPlanTest);
            }

            @Override
            public void onLaunchTestClick(TestPlanTest testPlanTest) {
                ((TestPlanActivity) getActivity()).testDetail(testPlanTest);
            }
        });
        listView.setAdapter(adapter);
        // Tapping a row does the same as the row's test button and opens the test or its result.
        listView.setOnItemClickListener((parent, v, position, id) ->
                ((TestPlanActivity) getActivity()).testDetail(list.get(position)));
    }
}
