/*
 * Shows the tests of one study plan as a list, reading them by plan id through TestPlanTestDAO. If
 * the arguments carry a positive plan id, that plan is loaded and shown as soon as the view is
 * made. The embedded flag from the same arguments turns off every use of the plan spinner. Outside
 * embedded mode, the spinner is filled from the host TestPlanActivity's plans on each resume, and
 * again when the page becomes visible while the activity's refresh flag 2 is set. Choosing a plan
 * reloads the list, and taps on rows or row buttons are passed to the host activity, which is cast
 * to TestPlanActivity.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.common.SpinnerAdapter;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.TestPlanTest;

import java.util.ArrayList;
import java.util.List;

/* Fragment used for viewing a study test plan with all its tests; used in two ways:
-inside TestPlanActivity, with a spinner for choosing the plan
-embedded in TestPlanFragmentPlanList (container "FragmentAllTestsView"), showing one given plan
 */

public class TestPlanFragmentAllTestsView extends Fragment {
    private View view;
    private Spinner spinnerTestPlan;
    private RelativeLayout contNoPlans;
    private List<TestPlanTest> list;
    private ListView listView;
    private TestPlanTestsAdapter adapter;
    /**
     * Read from the arguments in onCreateView, which runs before onResume. While true, the spinner
     * is never filled or shown again, and neither resume nor visibility changes reload anything.
     */
    private boolean embedMode=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_testplan_tests_fragment, container, false);
        buildView();

        Bundle bundle = this.getArguments();
        // With no arguments or no positive id, nothing is loaded here and the list waits for a
        // spinner choice.
        int planId = 0;
        if (bundle != null) {
            planId = bundle.getInt(Constants.BUNDLE_PLAN_ID);
            this.embedMode = bundle.getBoolean(Constants.BUNDLE_TEST_PLAN_ALL_LIST_EMBEDED);
        }

        if (planId > 0) {
            loadData(planId);
            buildListView();
        }

        return view;
    }

    /** Reload the plan spinner on every resume (not in embedded mode) */
    public void onResume() {
        super.onResume();
        if (!embedMode) loadSpinnerData();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        // Reloads the spinner when this page becomes visible, but only if the activity has raised
        // flag 2. The flag is cleared before the reload, so one raise gives one refresh.
        super.setMenuVisibility(visible);
        if (visible && !embedMode) {
            TestPlanActivity parentActivity = (TestPlanActivity) getActivity();
            if (parentActivity != null && parentActivity.getFlagRefreshFragment(2)) {
                parentActivity.unsetFlagRefreshFragment(2);
                loadSpinnerData();
            }
        }
    }

    private void buildView() {
        spinnerTestPlan = (Spinner) view.findViewById(R.id.SpinnerTestPlanName);
        contNoPlans = view.findViewById(R.id.ContNoTestPlans);
        TextView tx = (TextView)view.findViewById(R.id.TextViewNoTestPlans);
        tx.setTypeface(AppLib.typefaceLite);

        tx = (TextView)view.findViewById(R.id.TextViewCreatePlan);
        tx.setTypeface(AppLib.typefaceLite);
    }

    private void loadData(int planId) {
        // Replaces the list but does not redraw it, so buildListView must run after each call.
        list = new TestPlanTestDAO().loadAll(planId, false, false);
    }

    private void loadSpinnerData() {
        final List<TestPlan> plans = ((TestPlanActivity) getActivity()).getTestPlans();
        // The spinner is shown first and hidden again below if there are no plans.
        this.spinnerTestPlan.setVisibility(View.VISIBLE);
        if(plans!=null && plans.size()>=1){
            this.contNoPlans.setVisibility(View.GONE);
            List<String> spinnerArray = new ArrayList<>();
            // The prompt takes index 0, which moves every plan down by one, so spinner position p
            // maps to plans.get(p - 1); for example position 1 is the first plan.
            spinnerArray.add(getString(R.string.t_testplan_spinner_choose_test_plan));
            for(int i=0; i<plans.size(); i++) {
                // The status label is taken from the TestPlanStatus array, using the enum's
                // value() as the index.
                String status = getResources().getStringArray(R.array.TestPlanStatus)[plans.get(i).getStatus().value()];
                spinnerArray.add(plans.get(i).getName()  + " ("+status+")");
            }

            SpinnerAdapter adapter = new SpinnerAdapter(getContext(), R.layout.custom_spinner_item_normal, spinnerArray);
            this.spinnerTestPlan.setAdapter(adapter);

            this.spinnerTestPlan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                    // position 0 is the "choose plan" prompt
                    if(position!=0) {
                        // This uses the plans list captured when the spinner was filled, so
                        // positions always match the entries that are shown.
                        TestPlan tp = plans.get(position - 1);
                        if (tp != null && tp.getPlanId() > 0) {
                            loadData(tp.getPlanId());
                            buildListView();
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }else{
            // With no plans, the no-plans container replaces the spinner.
            this.contNoPlans.setVisibility(View.VISIBLE);
            this.spinnerTestPlan.setVisibility(View.GONE);
        }
    }

    private void buildListView() {
        listView = (ListView) view.findViewById(R.id.ListView);
        // The list is made visible even when empty; only a non-empty list gets an adapter, and an
        // empty plan clears whatever adapter was set before.
        listView.setVisibility(View.VISIBLE);
        if(this.list!=null && this.list.size()>0) {
            this.contNoPlans.setVisibility(View.GONE);
            // In embedded mode the spinner stays hidden even when the list has rows.
            if (!this.embedMode) this.spinnerTestPlan.setVisibility(View.VISIBLE);

            // A new adapter is built on every call, and a new plan choice replaces the old one.
            this.adapter = new TestPlanTestsAdapter(getActivity(), R.layout.activity_testplan_tests_fragment_item, this.list);
            this.adapter.setOnMyClickListener(new TestPlanTestsAdapter.OnMyClickListener() {
                @Override
                public void onTheoryClick(TestPlanTest testPlanTest) {
                    TestPlanActivity parentActivity = (TestPlanActivity) getActivity();
                    parentActivity.launchTheory(testPlanTest);
                }

                @Override
                public void onLaunchTestClick(TestPlanTest testPlanTest) {
                    TestPlanActivity parentActivity = (TestPlanActivity) getActivity();
                    parentActivity.testDetail(testPlanTest);
                }
            });
            this.listView.setAdapter(this.adapter);
            this.listView.setClickable(true);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    // The row item is read back from the adapter at the tapped position and sent
                    // to the activity's test detail.
                    TestPlanTest item = ((TestPlanTest) listView.getAdapter().getItem(position));
                    TestPlanActivity parentActivity = (TestPlanActivity) getActivity();
                    parentActivity.testDetail(item);
                }
            });
            this.listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // keep the parent from intercepting touches while the list is being touched
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // The event is passed to the list's own handler by hand because returning true
                    // consumes it; without this call the list would neither scroll nor report item
                    // clicks.
                    v.onTouchEvent(event);
                    return true;
                }
            });
        }else{
            this.listView.setAdapter(null);
        }
    }

}
