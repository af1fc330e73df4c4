/*
 * Lists the study plans of the host TestPlanActivity as stacked cards, each showing strategy,
 * status, a progress circle, dates, week days and buttons for tests, stats and delete. On every
 * resume the plans are taken from the activity again, each plan's tests and derived info are
 * loaded, and all cards are rebuilt after the child fragments are removed. The tests button shows
 * or hides a frame inside its card and puts an embedded TestPlanFragmentAllTestsView for that plan
 * into it through the child fragment manager. New plans come from a wizard activity started for a
 * result; a successful result leads to either a toast or a notification dialog. If that dialog
 * sends the user off to fix notifications, the next resume checks whether they were turned on.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.eralp.circleprogressview.CircleProgressView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogOk;
import com.zalladex.grammarlib.activity.stats.StatsTabsContainerActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.TestPlanTest;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class TestPlanFragmentPlanList extends Fragment implements View.OnClickListener{
    private static final int REQUEST_CREATE_PLAN = 1001;
    private View view;
    /**
     * Both arrays are indexed by plan position and sized to the plan count in buildView; slots for
     * plans with no tests stay null.
     */
    private RelativeLayout[] viewItem;
    private FrameLayout[] viewFrameAllTests;
    ScrollView scrollView;
    private FloatingActionButton fabTestPlanAdd;
    private RelativeLayout contItems;
    RelativeLayout rTestPlanHelp;
    /**
     * elapsedRealtime of the last accepted click, used by onClick to drop taps that come too fast.
     */
    private long mLastClickTime = 0;
    private List<TestPlan> plans;
    private List<TestPlanTest> tests2Do;
    /**
     * Set when the dialog sends the user off to resolve notifications while they are off; checked
     * and cleared once on the next onResume.
     */
    private boolean pendingNotificationSettingsReturn = false;
    /**
     * Registered as a field initializer, so it exists before the fragment is created, which the
     * Activity Result API needs. A cancelled or failed wizard (any result other than RESULT_OK)
     * does nothing.
     */
    private final ActivityResultLauncher<Intent> createPlanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    boolean notificationEnabled = PrefManager.getInstance().isNotificationTestPlanTodayTestsEnabled();
                    // If notifications need no user action, a short toast is enough; otherwise the
                    // dialog explains what to change.
                    if (!NotificationPermissionManager.needsUserActionForNotifications(getActivity(), notificationEnabled)) {
                        ToastHandler.showToast(getActivity(), getString(R.string.testplan_created_toast), Toast.LENGTH_SHORT);
                    } else {
                        showPlanCreatedNotificationDialog(notificationEnabled);
                    }
                }
            }
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops any child fragments the child manager already holds, such as ones restored with
        // saved state, before any card or frame exists to host them.
        removeAllTestsFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_testplan_list, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.ScrollView);
        this.fabTestPlanAdd = (FloatingActionButton) view.findViewById(R.id.FabTestPlanAdd);
        this.contItems = view.findViewById(R.id.ContItems);
        this.rTestPlanHelp = view.findViewById(R.id.ContTestPlanHelp);

        TextView tx = (TextView)view.findViewById(R.id.TextViewStudyPlanTitle);
        tx.setTypeface(AppLib.typefaceBold);

        tx = (TextView)view.findViewById(R.id.TextViewStudyPlanDesc);
        tx.setTypeface(AppLib.typefaceNormal);
        tx.setText(Helper.fromHtml(getString(R.string.t_testplan_help)));

        return view;
    }

    /** Reload data and view on every resume */
    public void onResume() {
        super.onResume();
        // The flag is cleared first so the check runs only once. The preference is turned on only
        // if the user actually enabled notifications while away.
        if (pendingNotificationSettingsReturn) {
            pendingNotificationSettingsReturn = false;
            if (NotificationPermissionManager.areNotificationsEnabled()) {
                PrefManager.getInstance().setNotificationTestPlanTodayTestsEnabled(true);
            }
        }
        // Data must be reloaded before the view, because buildView and buildItemView read plans
        // and their loaded tests.
        loadData();
        buildView();
    }

    private void buildView() {
        // With no plans, the help container is shown on a white background; otherwise the
        // secondary background colour is used.
        if(this.plans==null || this.plans.size()<1){
            this.rTestPlanHelp.setVisibility(View.VISIBLE);
            this.view.setBackgroundColor(Color.WHITE);
        } else this.view.setBackgroundColor(Helper.getColor(getContext(), R.color.background_secondary));

        this.fabTestPlanAdd.setOnClickListener(this);

        // New arrays on each rebuild, so indexes always match the current plans list.
        this.viewItem = new RelativeLayout[this.plans.size()];
        this.viewFrameAllTests = new FrameLayout[this.plans.size()];
        int previousViewId=0;
        View vi;
        // Embedded fragments are removed before their container frames are dropped with the old
        // cards.
        removeAllTestsFragments();
        this.contItems.removeAllViews();

        for(int i=0; i<this.plans.size(); i++) {
            // Each card is placed below the last card actually added; a skipped plan returns null
            // and leaves previousViewId unchanged.
            vi = buildItemView(this.plans.get(i), previousViewId, i);
            if(vi!=null) {
                this.contItems.addView(vi);
                previousViewId = vi.getId();
            }
        }
    }

    private View buildItemView(TestPlan testPlan, int previousViewId, int iter){
        // A plan with no tests gets no card. This also keeps the percentage division and the
        // last-test lookup below from running on an empty plan.
        if(testPlan.getTestsCount()<1) return null;

        String value;

        this.viewItem[iter] = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.activity_testplan_list_item, null);
        // Card ids start at 1 because a previousViewId of 0 means there is no card above; for
        // example, the second card is placed BELOW id 1.
        this.viewItem[iter].setId(iter+1);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.viewItem[iter].setTag(new MyTag(testPlan, iter));
        this.viewItem[iter].setOnClickListener(this);
        lp.setMargins(0, 0, 0, 10);
        if(previousViewId>0) lp.addRule(RelativeLayout.BELOW, previousViewId);
        this.viewItem[iter].setLayoutParams(lp);

        this.viewFrameAllTests[iter] = (FrameLayout) viewItem[iter].findViewById(R.id.FragmentAllTestsView);
        // The frame gets its own id per card so it can be used as the container id in
        // shotAllTestsFragment.
        this.viewFrameAllTests[iter].setId(100+iter);

        TextView tx = (TextView) viewItem[iter].findViewById(R.id.TextViewTestPlanName);
        tx.setTypeface(AppLib.typefaceNormal);
        tx.setText(testPlan.getName());

        tx = (TextView) viewItem[iter].findViewById(R.id.TextViewTestPlanStrategy);
        tx.setTypeface(AppLib.typefaceLiteItalic);
        // The strategy label is looked up by the enum's value() in the spinnerStudyStrategy array.
        value = getResources().getStringArray(R.array.spinnerStudyStrategy)[testPlan.getStrategy().value()];
        tx.setText(value);

        tx = (TextView) viewItem[iter].findViewById(R.id.TextViewTestPlanStatus);
        tx.setTypeface(AppLib.typefaceLite);
        tx.setText(getResources().getStringArray(R.array.TestPlanStatus)[testPlan.getStatus().value()]);

        // Integer percentage rounded down; for example 3 of 7 tests gives 300 / 7 = 42.
        int progress = testPlan.getTestsCompleted() * 100 / testPlan.getTestsCount();
        value = String.valueOf(progress)+"%";

        tx = (TextView) viewItem[iter].findViewById(R.id.TextViewProgress);
        tx.setTypeface(AppLib.typefaceNormal);
        tx.setText(value);

        tx = (TextView) viewItem[iter].findViewById(R.id.TextViewProgressUnit);
        tx.setTypeface(AppLib.typefaceNormal);

        tx = (TextView) viewItem[iter].findViewById(R.id.TextViewProgressDetail);
        tx.setTypeface(AppLib.typefaceLiteItalic);

        CircleProgressView cv = (CircleProgressView)viewItem[iter].findViewById(R.id.CircleProgressBar);
        cv.setTextEnabled(true);
        cv.setInterpolator(new AccelerateDecelerateInterpolator());
        cv.setProgressWithAnimation(progress, 2000);
        cv.setTextEnabled(false);

        // Dates use the short date style of LangManager's original locale.
        java.text.DateFormat timeFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());

        tx = (TextView) viewItem[iter].findViewById(R.id.TextDateStart);
        tx.setTypeface(AppLib.typefaceLite);
        tx.setText(timeFormat.format(new Date(testPlan.getDateStartMilis())));

        tx = (TextView) viewItem[iter].findViewById(R.id.TextDateEnd);
        tx.setTypeface(AppLib.typefaceLite);
        long dateCompletedMilis;
        if(testPlan.getDateCompleted()>0) dateCompletedMilis = testPlan.getDateCompletedMilis();
        else {
            // not completed yet: show the start date of the last planned test
            TestPlanTest tpt= testPlan.getTests().get(testPlan.getTestsCount()-1);
            dateCompletedMilis = tpt.getDateStartMilis();
        }
        tx.setText(timeFormat.format(new Date(dateCompletedMilis)));

        tx = (TextView) viewItem[iter].findViewById(R.id.TextViewWeekDays);
        tx.setTypeface(AppLib.typefaceLite);
        tx.setText(testPlan.getDaysShortString(getContext()));

        tx = (TextView) viewItem[iter].findViewById(R.id.TextViewNavigTests);
        tx.setTypeface(AppLib.typefaceBold);
        tx.setOnClickListener(this);
        // Each button carries its own MyTag, so onClick can find the plan and the card index from
        // the tapped view.
        tx.setTag(new MyTag(testPlan, iter));

        tx = (TextView) viewItem[iter].findViewById(R.id.TextViewNavigStats);
        tx.setTypeface(AppLib.typefaceBold);
        tx.setOnClickListener(this);
        tx.setTag(new MyTag(testPlan, iter));

        tx = (TextView) viewItem[iter].findViewById(R.id.TextViewNavigDelete);
        tx.setTypeface(AppLib.typefaceBold);
        tx.setOnClickListener(this);
        tx.setTag(new MyTag(testPlan, iter));

        RelativeLayout rl = (RelativeLayout) viewItem[iter].findViewById(R.id.ContItem);
        if(testPlan.getStatus()== EnumTestPlanStatus.ACTIVE){
            rl.setBackgroundResource(R.drawable.rounded_layout);
        }else{
            rl.setBackgroundResource(R.drawable.rounded_layout_test_plan_completed);
        }

        return this.viewItem[iter];
    }

    @Override
    public void onClick(View view) {
        // Debounce: a click less than 500 ms after the last accepted one is ignored. For example,
        // a second tap at 300 ms is dropped; the time is updated only for accepted clicks.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // The card itself also uses this listener, but its small numeric id matches none of these
        // branches, so a tap on a card does nothing.
        if(view.getId()==R.id.FabTestPlanAdd){
            ((TestPlanActivity) getActivity()).setLastOpenPageIdx(0);
            Intent intent = new Intent(getActivity(), TestPlanCreateWizardActivity.class);
            createPlanLauncher.launch(intent);

            return;
        }else if(view.getId()==R.id.TextViewNavigDelete){
            deletePlan(view);
            return;
        }else{
            if(view.getId()==R.id.TextViewNavigStats){
                MyTag tag = (MyTag) view.getTag();
                ((TestPlanActivity) getActivity()).setLastOpenPageIdx(0);
                if(tag.testPlan!=null && tag.testPlan.getPlanId()>0) {
                    Intent intent = new Intent(getActivity(), StatsTabsContainerActivity.class);
                    intent.putExtra(Constants.BUNDLE_PLAN_ID, tag.testPlan.getPlanId());
                    ((TestPlanActivity) getActivity()).startActivityWithAnim(intent);
                }
                return;
            }else if(view.getId()==R.id.TextViewNavigTests){
                MyTag tag = (MyTag) view.getTag();

                ((TestPlanActivity) getActivity()).setLastOpenPageIdx(0);
                // viewIndex points into the frame array built from the same plans list as the
                // tag's plan.
                FrameLayout fr = viewFrameAllTests[tag.viewIndex];
                // Hiding keeps the fragment that is in the frame. Showing puts a new embedded
                // fragment in its place, so the tests are read again each time the frame opens.
                if(fr.getVisibility()==View.VISIBLE) {
                    fr.setVisibility(View.GONE);
                }else{
                    fr.setVisibility(View.VISIBLE);
                    shotAllTestsFragment(fr.getId(), tag.testPlan.getPlanId());
                }
            }
        }
    }

    /**
     * Builds a DialogOk with a title, an explanation, an optional hint, and a checkbox that is
     * shown only in some cases.
     */
    private void showPlanCreatedNotificationDialog(boolean notificationEnabled) {
        Bundle args = new Bundle();
        args.putString(Constants.BUNDLE_DIALOG_OK_TITLE, this.getString(R.string.testplan_created_title));

        String hint = NotificationPermissionManager.getNotificationActionHint(
                getActivity(),
                notificationEnabled,
                getString(R.string.testplan_created_allow_notifications),
                getString(R.string.testplan_created_notifications_disabled),
                getString(R.string.testplan_created_notifications_app_disabled));
        String text = "\n\n" + this.getString(R.string.testplan_created_notifications_explain);
        // A null hint leaves only the explanation, which starts after two blank lines.
        if (hint != null) text += "\n\n" + hint;
        args.putString(Constants.BUNDLE_DIALOG_OK_TEXT, text);

        // offer the system settings only when no permission prompt will appear and notifications are off
        final boolean showCheckbox = !NotificationPermissionManager.willShowSystemPermissionPrompt(getActivity())
                && !NotificationPermissionManager.areNotificationsEnabled();
        if (showCheckbox) {
            args.putString(Constants.BUNDLE_DIALOG_OK_CHECKBOX_TEXT, getString(R.string.t_take_me_to_system_settings));
            args.putBoolean(Constants.BUNDLE_DIALOG_OK_CHECKBOX_CHECKED, true);
        }

        final DialogOk dialog = new DialogOk();
        dialog.setArguments(args);
        dialog.setOnButtonClickListener(confirmed -> {
            // Cancelling does nothing, and neither does confirming with the settings checkbox
            // shown but unticked.
            if (!confirmed || (showCheckbox && !dialog.isCheckboxChecked())) return;

            // The return flag is raised only while notifications are off, so the resume check
            // happens only after a trip to fix them.
            if (!NotificationPermissionManager.areNotificationsEnabled()) {
                pendingNotificationSettingsReturn = true;
            }
            // The lambda that turns the preference on is handed to resolveNotificationIssue, which
            // decides when to run it.
            NotificationPermissionManager.resolveNotificationIssue(getActivity(), notificationEnabled,
                    () -> PrefManager.getInstance().setNotificationTestPlanTodayTestsEnabled(true));
        });
        dialog.show(requireActivity().getSupportFragmentManager(), "tag_dialog_ok");
    }

    private void loadData(){
        // Each plan loads its tests and then its info from them; buildItemView needs both for
        // counts, dates and the last planned test.
        this.plans = ((TestPlanActivity) getActivity()).getTestPlans();
        for(int i=0; i<this.plans.size(); i++) {
            this.plans.get(i).loadTests();
            this.plans.get(i).loadInfoFromTests();
        }
    }

    private void deletePlan(View view){
        final MyTag tag = (MyTag) view.getTag();
        AlertDialog.Builder builder = Helper.getAlertDialogBuider(getActivity());
        builder.setMessage(getString(R.string.dialog_testplan_delete));
        builder.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // After the delete, the activity reloads its plan list before this fragment reads
                // it again and rebuilds. Flag 1 is then raised so another page refreshes too.
                tag.testPlan.delete();

                ((TestPlanActivity) getActivity()).loadData();
                loadData();
                buildView();
                ((TestPlanActivity) getActivity()).setFlagRefreshFragment(1);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void shotAllTestsFragment(int containerViewId, int planId){
        // The embedded fragment is added through this fragment's child fragment manager into a
        // container id inside this fragment's view.
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        TestPlanFragmentAllTestsView testPlanFragmentAllTestsView= new TestPlanFragmentAllTestsView();

        Bundle b = new Bundle();
        b.putInt(Constants.BUNDLE_PLAN_ID, planId);
        b.putBoolean(Constants.BUNDLE_TEST_PLAN_ALL_LIST_EMBEDED, true);
        testPlanFragmentAllTestsView.setArguments(b);

        // replace clears whatever is in the frame first, so reopening a plan's tests does not
        // stack fragments.
        ft.replace(containerViewId, testPlanFragmentAllTestsView);
        ft.commit();
    }

    private void removeAllTestsFragments(){
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (Fragment f : getChildFragmentManager().getFragments()) ft.remove(f);
        // Commits right away, so the frames are already empty when buildView removes them. Unlike
        // a normal commit, it does not throw if state has already been saved.
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Links a card or button to its plan and to its index in the view arrays.
     */
    private class MyTag{
        TestPlan testPlan;
        int viewIndex;
        public MyTag (TestPlan testPlan, int viewIndex) {
            this.testPlan= testPlan;
            this.viewIndex=viewIndex;
        }
    }
}
