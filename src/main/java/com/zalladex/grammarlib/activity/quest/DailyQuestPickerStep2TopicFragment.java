package com.zalladex.grammarlib.activity.quest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.TestClass;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.ArrayList;
import java.util.List;

/**
 * Step 2 of daily quest picker wizard — pick a topic inside the picked class.
 *
 * Shows:
 *  - first row: "Start from the beginning" — bundled with the class's first
 *    QuestionSet so the user can still study the full class fresh
 *  - every other QuestionSet as a single-select row:
 *      bold when selected, selection icon shown, lock icon + alpha 0.5
 *      when the user isn't entitled to it.
 *
 * Paid items are clicked → goes to cart (via BaseActivity#checkProductAndOpenCart).
 */
public class DailyQuestPickerStep2TopicFragment extends Fragment implements Step, BlockingStep {
    /**
     * Set in onCreateView; onSelected returns early while it is still null, since the stepper can
     * select a step before its view exists.
     */
    private View rootView;
    private ListView listView;

    private List<Row> rows = new ArrayList<>();
    /**
     * Index into rows, or -1 when nothing is picked. verifyStep rejects -1 and out-of-range
     * values.
     */
    private int selectedPosition = -1;
    /**
     * Zero marks "never built". A rebuild also happens when rows is empty, so a class that
     * produced no rows is retried on the next entry.
     */
    private int boundForClassId = 0; // which class rows were built for (list is rebuilt on entry if class changed)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_daily_quest_picker_step2, container, false);

        TextView textStepDesc = rootView.findViewById(R.id.TextStepDesc);
        textStepDesc.setTypeface(AppLib.typefaceNormal);
        textStepDesc.setText(R.string.t_daily_quest_picker_step2_desc);

        listView = rootView.findViewById(R.id.ListView);
        return rootView;
    }

    @Override
    public void onSelected() {
        if (rootView == null) return; // onCreateView not called yet
        DailyQuestPickerWizardActivity activity = (DailyQuestPickerWizardActivity) getActivity();
        if (activity == null) return;

        int pickedClassId = activity.getPickedClassId();
        // Rebuild only if class changed. Same-class passes (e.g. back-and-forth)
        // keep the previous selection + adapter.
        if (pickedClassId == boundForClassId && !rows.isEmpty()) return;

        TestClass pickedClass = findClassById(pickedClassId);
        if (pickedClass == null) {
            // Clears any rows from a previous class so verifyStep cannot accept a stale pick.
            // boundForClassId is left alone, so the next entry tries again.
            rows = new ArrayList<>();
            listView.setAdapter(null);
            return;
        }

        rows = buildRows(pickedClass);
        boundForClassId = pickedClassId;
        // Default: first selectable row (first clickable row skipping any paid-locked ones).
        selectedPosition = firstSelectableIdx(rows);
        if (rows.isEmpty()) {
            listView.setAdapter(null);
            return;
        }

        // A new adapter per rebuild. The click lambda captures it, so the listener has to be set
        // again along with it.
        RowAdapter adapter = new RowAdapter();
        listView.setAdapter(adapter);

        // No auto-checkbox behavior. We only handle taps ourselves.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Row row = rows.get(position);
            // The lock state is read at tap time, so a purchase made in the meantime unlocks the
            // row without a rebuild.
            if (isPaidLocked(row.qs)) {
                // Bounce the tap to the paid screen — don't change selection.
                ((BaseActivity) getActivity()).checkProductAndOpenCart(row.qs.getPaidCode());
                // The list may have toggled its own checked state on the tap. This undoes it and
                // re-checks the kept pick so the visible state matches selectedPosition.
                listView.setItemChecked(position, false);
                if (selectedPosition >= 0) listView.setItemChecked(selectedPosition, true);
                return;
            }

            selectedPosition = position;
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * Returns -1 only for an empty list. When every row is locked it returns 0, which verifyStep
     * then rejects as locked.
     */
    private int firstSelectableIdx(List<Row> rows) {
        if (rows.isEmpty()) return -1;
        for (int i = 0; i < rows.size(); i++) {
            if (!isPaidLocked(rows.get(i).qs)) return i;
        }
        // Example: with three locked rows this returns 0, and Complete still fails in verifyStep
        // because row 0 is paid-locked.
        return 0; // degenerate — all locked; verifyStep rejects it anyway
    }

    /**
     * Linear search by id over the loaded classes. Returns null when the content is not loaded or
     * the id is unknown, such as the default 0.
     */
    private TestClass findClassById(int classId) {
        List<TestClass> classes = ContentLoader.getTestClass();
        if (classes == null) return null;
        for (TestClass c : classes) {
            if (c.getId() == classId) return c;
        }
        return null;
    }

    private List<Row> buildRows(TestClass pickedClass) {
        List<Row> rows = new ArrayList<>();
        List<QuestionSet> items = pickedClass.getItems();
        // No items gives no rows, not even the "start from the beginning" row, since that row
        // needs a QuestionSet to point at.
        if (items == null || items.isEmpty()) return rows;

        // The first item of the class is the one named by stepOrder.get(0);
        // items[0] is the fallback when it can't be found.
        ArrayList<String> stepOrder = pickedClass.getStepOrder();
        QuestionSet first = null;
        String firstCode = (stepOrder != null && !stepOrder.isEmpty())
                ? stepOrder.get(0) : null;
        if (firstCode != null) {
            for (QuestionSet qs : items) {
                if (firstCode.equals(qs.getCode())) { first = qs; break; }
            }
        }
        // Runs when stepOrder is missing or empty, or its first code matches no item.
        if (first == null) first = items.get(0);

        // Row 1: synthesized "Start from the beginning" — same QS, different label.
        rows.add(new Row(first, getString(R.string.t_daily_quest_picker_start_from_beginning)));

        for (QuestionSet qs : items) {
            rows.add(new Row(qs));
        }
        return rows;
    }

    /**
     * Free items (no paid code, or an empty one) are never locked. A temporary unlock or the full
     * product unlocks everything. Otherwise the item's own product must be owned.
     */
    private boolean isPaidLocked(QuestionSet qs) {
        if (qs == null || qs.getPaidCode() == null || qs.getPaidCode().isEmpty()) return false;
        if (AppLib.isTemporarilyUnlocked) return false;
        if (ProdManager.hasFullProduct()) return false;
        return !ProdManager.hasProduct(qs.getPaidCode());
    }

    @Override
    public VerificationError verifyStep() {
        // Every failure below uses the same message. onError is empty, so only the stepper shows
        // it.
        if (selectedPosition < 0 || selectedPosition >= rows.size()) {
            return new VerificationError(getString(R.string.t_daily_quest_picker_step2_pick_required));
        }
        Row row = rows.get(selectedPosition);
        if (row.qs == null) {
            return new VerificationError(getString(R.string.t_daily_quest_picker_step2_pick_required));
        }
        // Checked again here, not only on tap, because the selection can land on a locked row by
        // default when all rows are locked.
        if (isPaidLocked(row.qs)) {
            return new VerificationError(getString(R.string.t_daily_quest_picker_step2_pick_required));
        }
        return null;
    }

    @Override
    public void onError(VerificationError error) {
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        // Terminal step: stash the final pick then complete. Completion handler
        // lives on the Activity — it owns pickedClassId + pickedQuestionSetCode.
        Row row = rows.get(selectedPosition);
        DailyQuestPickerWizardActivity activity = (DailyQuestPickerWizardActivity) getActivity();
        activity.setPickedQuestionSetCode(row.qs.getCode());
        callback.complete();
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // Nothing to do — this is the terminal step.
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        callback.goToPrevStep();
    }

    /**
     * Row data model: represents either an actual QS or the synthesized
     * "start from beginning" row. When synthesized, `labelOverride` is shown
     * before the name and `qs` still points to the first item so the selection
     * can be persisted as a normal QS.
     */
    private static class Row {
        final QuestionSet qs;
        final String labelOverride; // non-null only for the "start from beginning" row
        /**
         * Kept as its own flag rather than testing labelOverride, so the adapter can bold and
         * prefix the row without a null check.
         */
        final boolean isStartFromBeginning;

        Row(QuestionSet qs) {
            this.qs = qs;
            this.labelOverride = null;
            this.isStartFromBeginning = false;
        }
        Row(QuestionSet qs, String labelOverride) {
            this.qs = qs;
            this.labelOverride = labelOverride;
            this.isStartFromBeginning = true;
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override public int getCount() { return rows.size(); }
        @Override public Object getItem(int position) { return rows.get(position); }
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep the alpha, visibility and typeface of their last row, so every
            // branch below resets all of them.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.item_daily_quest_picker_topic, parent, false);
            }

            Row row = rows.get(position);
            TextView name = convertView.findViewById(R.id.TextViewName);
            ImageView imgLock = convertView.findViewById(R.id.ImageViewLock);
            ImageView imgSelected = convertView.findViewById(R.id.ImageViewSelected);

            // Label: synthesized rows display `labelOverride` followed by the QS name;
            // real rows display `qs.getName()`.
            String label = row.isStartFromBeginning
                    ? row.labelOverride + " — " + row.qs.getName()
                    : row.qs.getName();
            name.setText(label);

            boolean paid = isPaidLocked(row.qs);
            boolean selected = (position == selectedPosition);

            imgLock.setVisibility(paid ? View.VISIBLE : View.GONE);
            // A locked row never shows as selected, even if selectedPosition points to it as the
            // all-locked default.
            imgSelected.setVisibility(selected && !paid ? View.VISIBLE : View.GONE);

            convertView.setAlpha(paid ? 0.5f : 1.0f);

            if (selected && !paid) {
                name.setTypeface(AppLib.typefaceBold);
                name.setTextColor(Helper.getColor(getContext(), R.color.text_green));
            } else {
                // Synthesized row (start-from-beginning) always bold for clarity.
                name.setTypeface(row.isStartFromBeginning
                        ? AppLib.typefaceBold
                        : AppLib.typefaceNormal);
                name.setTextColor(Helper.getColor(getContext(), R.color.text_main));
            }

            return convertView;
        }
    }
}
