package com.zalladex.grammarlib.activity.quest;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.db.DailyQuestDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.DailyQuest;
import com.zalladex.grammarlib.model.TestClass;
import com.zalladex.grammarlib.model.TestRecommendation;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily-Quest "Extend Daily Quests" wizard.
 * 2-step MaterialStepper:
 *   1. Pick class          — DailyQuestPickerStep1ClassFragment
 *   2. Pick topic          — DailyQuestPickerStep2TopicFragment
 * On completion: inserts up to 3 DailyQuest rows starting with the picked QS
 * and continuing along the class's StepOrder. Every row is tagged
 * categoryId = pickedClassId, categoryIdType = 1, reason = EXTENSION.
 *
 * Stepper selections are held on the activity, not viewmodels, so sub-fragments
 * can read/write them cheaply.
 */
public class DailyQuestPickerWizardActivity extends BaseActivity implements StepperLayout.StepperListener {

    private StepperLayout stepperLayout;

    // Stepper state — written by the sub-fragments.
    // Ephemeral (per-activity): not saved to a Bundle.
    private int pickedClassId = 0;
    private String pickedQuestionSetCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeWithoutShadow);
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_daily_quest_picker_wizard);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        stepperLayout = findViewById(R.id.StepperLayout);
        stepperLayout.setAdapter(new WizardAdapter(getSupportFragmentManager(), this));
        stepperLayout.setListener(this);
    }

    // Sub-fragments call into these. Simple setters/getters, not a Bundle contract.

    public void setPickedClassId(int pickedClassId) { this.pickedClassId = pickedClassId; }
    public int getPickedClassId() { return pickedClassId; }
    public void setPickedQuestionSetCode(String pickedQuestionSetCode) { this.pickedQuestionSetCode = pickedQuestionSetCode; }
    public String getPickedQuestionSetCode() { return pickedQuestionSetCode; }

    // StepperListener

    @Override
    public void onCompleted(View completeButton) {
        // Zero is the activity's "no class picked" value. A null code means step 2 never
        // completed.
        if (pickedClassId <= 0 || pickedQuestionSetCode == null) {
            // Shouldn't happen — step 2 blocks Complete until a pick is made.
            finishWithAnim();
            return;
        }

        TestClass pickedClass = findClassById(pickedClassId);
        if (pickedClass == null) {
            finishWithAnim();
            return;
        }

        // Remember the picked class.
        PrefManager.getInstance().setDailyQuestPickedClassId(pickedClassId);

        List<String> seedCodes = buildSeedCodes(pickedClass, pickedQuestionSetCode);

        // All rows get today's midnight timestamp, so they group under the same day.
        long todayMs = Helper.getTodayDateWithoutTime().getTime();
        DailyQuestDAO dao = new DailyQuestDAO();
        for (String code : seedCodes) {
            // Codes are skipped, not replaced, so fewer than 3 rows can be inserted.
            if (ContentLoader.getQuestionSetDescriptorFromCode(code) == null) continue; // defensive: class may reference a missing QS
            DailyQuest dq = new DailyQuest();
            dq.setDate(todayMs);
            dq.setCode(code);
            // Stores the enum's ordinal, so reordering ReasonType would change what stored rows
            // mean.
            dq.setReason(TestRecommendation.ReasonType.EXTENSION.ordinal());
            dq.setCategoryId(pickedClassId);
            dq.setCategoryIdType(1);
            dq.setCompleted(false);
            dq.setCompletedAt(0L);
            dq.setTestId(0);
            dao.insert(dq);
        }

        finishWithAnim();
    }

    /**
     * Returns up to 3 QS codes along the class's StepOrder starting from
     * `pickedCode` (inclusive). If `pickedCode` isn't in the StepOrder, falls
     * back to QuestionSetCodes order, and as a last resort returns just `[pickedCode]`.
     */
    private List<String> buildSeedCodes(TestClass tc, String pickedCode) {
        List<String> seeds = new ArrayList<>();
        // The picked code is always the first seed, even when neither order list contains it.
        seeds.add(pickedCode);

        ArrayList<String> order = tc.getStepOrder();
        // The fallback is used only when StepOrder lacks the picked code. An order that contains
        // it is never mixed with the other list.
        if (order == null || !order.contains(pickedCode)) {
            order = tc.getQuestionSetCodes(); // fallback order
            if (order == null || !order.contains(pickedCode)) return seeds;
        }

        int startIdx = order.indexOf(pickedCode);
        // Walks forward only and stops at 3 codes. Example: order [a,b,c,d] with pick b gives
        // [b,c,d]; pick d gives just [d].
        for (int i = startIdx + 1; i < order.size() && seeds.size() < 3; i++) {
            String c = order.get(i);
            // Skips duplicate codes in the order so the same QuestionSet is not inserted twice.
            if (!seeds.contains(c)) seeds.add(c);
        }
        return seeds;
    }

    private TestClass findClassById(int id) {
        List<TestClass> classes = ContentLoader.getTestClass();
        if (classes == null) return null;
        for (TestClass c : classes) {
            if (c.getId() == id) return c;
        }
        return null;
    }

    @Override
    public void onError(VerificationError verificationError) {
        // unused — step-level verifyStep() blocks invalid state; see step 2.
    }

    @Override
    public void onStepSelected(int newStepPosition) {
    }

    @Override
    public void onReturn() {
        finishWithAnim();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finishWithAnim();
        return true;
    }

    private static class WizardAdapter extends AbstractFragmentStepAdapter {
        WizardAdapter(FragmentManager fm, Context context) {
            super(fm, context);
        }

        @Override
        public Step createStep(int position) {
            // Any position other than 0 gets step 2; this matches getCount of 2.
            if (position == 0) return new DailyQuestPickerStep1ClassFragment();
            return new DailyQuestPickerStep2TopicFragment();
        }

        @Override
        public int getCount() { return 2; }

        @Override
        public StepViewModel getViewModel(int position) {
            StepViewModel.Builder b = new StepViewModel.Builder(context)
                    .setTitle(position == 0 ? R.string.t_daily_quest_picker_step1_title
                            : R.string.t_daily_quest_picker_step2_title);
            // Step 1 labels the Back button "Cancel" so the user has an explicit
            // way out of the wizard.
            if (position == 0) {
                b.setBackButtonLabel(R.string.b_cancel);
            }
            return b.create();
        }
    }
}
