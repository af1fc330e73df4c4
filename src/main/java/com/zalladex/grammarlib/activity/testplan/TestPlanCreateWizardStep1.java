/*
 * Shows every question set from every category as one multiple-choice list, and dims the sets that
 * are paid and not owned. Checking a locked set opens the cart and removes the check again, so
 * only usable sets stay checked. questionSets and the list rows share the same positions;
 * getCheckedQuestionSets relies on that to map checked rows back to sets. verifyStep blocks the
 * Next button until at least one set is checked, and onNextClicked hands the checked sets to
 * TestPlanCreateWizardActivity before moving on.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.List;

/**
 * Wizard step where the user picks the topics (question sets) the plan covers; it passes them to
 * the activity when moving on. A paid set that is not owned opens the cart instead of being
 * picked.
 */
public class TestPlanCreateWizardStep1 extends Fragment implements BlockingStep, Step {
    private ListView listView;
    /**
     * Kept in the same order as the labels given to the adapter, so a row position is also an
     * index into this list.
     */
    private List<QuestionSet> questionSets = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_testplan_create_wizard_step1, container, false);
        TextView tTextStepDesc = (TextView) view.findViewById(R.id.TextStepDesc);
        tTextStepDesc.setTypeface(AppLib.typefaceNormal);

        // all sets, in the order of their categories
        List<QuestionSetCategory> categories = ContentLoader.getQuestionCategoryDescriptor();
        List<String> labels = new ArrayList<>();
        // Rebuilt on each onCreateView, so a recreated view never keeps sets from an earlier pass.
        questionSets = new ArrayList<>();
        if (categories != null) {
            for (QuestionSetCategory category : categories) {
                for (QuestionSet questionSet : category.getItems()) {
                    questionSets.add(questionSet);
                    // The category name is appended because different categories can hold sets
                    // with the same name, for example "Articles (Nouns)".
                    labels.add(questionSet.getName() + " (" + category.getName() + ")");
                }
            }
        }

        listView = (ListView) view.findViewById(R.id.ListView);
        // Multiple choice makes the ListView track each row's checked state, which isItemChecked
        // reads later.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // locked sets are dimmed
                row.setAlpha(isPaidLocked(questionSets.get(position)) ? 0.5f : 1.0f);
                return row;
            }
        });
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // The row's check has already been toggled when this runs, so the cart is checked only
            // when a row has just been checked; unchecking never opens it.
            if (listView.isItemChecked(position)
                    && ((BaseActivity) getActivity()).checkProductAndOpenCart(questionSets.get(position).getPaidCode())) {
                // The cart opened, meaning the set is locked, so the check is taken back and the
                // set is not added to the plan.
                listView.setItemChecked(position, false);
            }
        });

        return view;
    }

    private boolean isPaidLocked(QuestionSet questionSet) {
        String paidCode = questionSet.getPaidCode();
        // A set without a paid code, a temporary unlock, or the full product each make the set
        // open, before any single product is looked up.
        if (paidCode == null || paidCode.isEmpty() || AppLib.isTemporarilyUnlocked || ProdManager.hasFullProduct()) {
            return false;
        }
        return !ProdManager.hasProduct(paidCode);
    }

    private List<QuestionSet> getCheckedQuestionSets() {
        List<QuestionSet> checked = new ArrayList<>();
        for (int i = 0; i < questionSets.size(); i++) {
            // Checked state comes from the ListView, so rows scrolled off screen are counted too.
            if (listView.isItemChecked(i)) {
                checked.add(questionSets.get(i));
            }
        }
        return checked;
    }

    @Override
    public void onSelected() {
    }

    /**
     * At least one topic must be checked before the stepper allows moving to the next step.
     */
    @Override
    public VerificationError verifyStep() {
        if (getCheckedQuestionSets().isEmpty()) {
            return new VerificationError(getString(R.string.msg_test_plan_no_topics_selected));
        }
        return null;
    }

    @Override
    public void onError(VerificationError error) {
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        ((TestPlanCreateWizardActivity) getActivity()).setDataQuestionSetList(getCheckedQuestionSets());
        callback.goToNextStep();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // On the first step the adapter labels this button Cancel.
        callback.goToPrevStep();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
    }
}
