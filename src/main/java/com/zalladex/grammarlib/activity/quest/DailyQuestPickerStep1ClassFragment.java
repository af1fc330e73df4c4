/*
 * Lists the grades from ContentLoader as the first step of a stepper wizard and records the chosen
 * grade in the hosting DailyQuestPickerWizardActivity. One selected position is shared by three
 * parts: the adapter highlights that row, verifyStep blocks moving on until it points at a valid
 * row, and onNextClicked reads it. On Next, the grade id is stored on the activity and the earlier
 * topic pick is cleared. The grade's question sets are then loaded before the stepper advances.
 */
package com.zalladex.grammarlib.activity.quest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestClass;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.util.List;

/**
 * Step 1 of manual picker wizard: displays the available
 * grades (TestClass) and lets the user select one.
 */
public class DailyQuestPickerStep1ClassFragment extends Fragment implements Step, BlockingStep {

  private ListView listView;
  private List<TestClass> classes;
  private ClassAdapter adapter;
  /**
   * -1 means no row is selected, and verifyStep rejects it.
   */
  private int selectedPosition = -1;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_daily_quest_picker_step1, container, false);

    TextView tvDesc = view.findViewById(R.id.TextStepDesc);
    tvDesc.setTypeface(AppLib.typefaceBold);
    tvDesc.setText(R.string.t_daily_quest_picker_step1_desc);

    listView = view.findViewById(R.id.ListView);
    classes = ContentLoader.getTestClass();
    // With no grades the list gets no adapter, and verifyStep then returns an error for every
    // position.
    if (classes == null || classes.isEmpty()) {
      return view;
    }

    adapter = new ClassAdapter();
    listView.setAdapter(adapter);

    // Restore the previously picked class when coming back to this step.
    int pickedClassId = ((DailyQuestPickerWizardActivity) getActivity()).getPickedClassId();
    // An id of 0 or below means no earlier pick; an id that matches no grade leaves the selection
    // at -1.
    if (pickedClassId > 0) {
      for (int i = 0; i < classes.size(); i++) {
        if (classes.get(i).getId() == pickedClassId) {
          selectedPosition = i;
          break;
        }
      }
    }

    // A tap only moves the selection and redraws the rows so the highlight follows; nothing is
    // saved until Next.
    listView.setOnItemClickListener((parent, it, position, id) -> {
      selectedPosition = position;
      adapter.notifyDataSetChanged();
    });

    return view;
  }

  @Override
  public VerificationError verifyStep() {
    // This bounds check protects the classes.get call in onNextClicked.
    if (selectedPosition < 0 || classes == null || selectedPosition >= classes.size()) {
      return new VerificationError(getString(R.string.t_daily_quest_picker_step1_pick_required));
    }
    return null;
  }

  @Override
  public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
    // Assumes verifyStep has passed, so selectedPosition is a valid index here.
    TestClass sel = classes.get(selectedPosition);
    ((DailyQuestPickerWizardActivity) getActivity()).setPickedClassId(sel.getId());
    // Reset questionSetCode because grade changed; step2 selects new topic
    ((DailyQuestPickerWizardActivity) getActivity()).setPickedQuestionSetCode(null);
    // Load the grade's question sets before moving to the next step
    sel.loadQuestionSetsFromCodes();
    callback.goToNextStep();
  }

  // === STEP INTERFACE ===

  @Override
  public void onSelected() {
  }

  @Override
  public void onError(@NonNull VerificationError error) {
  }

  @Override
  public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
  }

  @Override
  public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
    callback.goToPrevStep();
  }

  /** Grade selection list adapter. */
  private class ClassAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return classes.size();
    }

    @Override
    public Object getItem(int position) {
      return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position is used as the id, so item ids are not grade ids.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Recycled rows are reused, so both branches below reset typeface, color and check icon;
      // without that a recycled row could keep an old highlight.
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity())
                .inflate(R.layout.item_daily_quest_picker_class, parent, false);
      }

      TestClass tc = classes.get(position);
      TextView tvName = convertView.findViewById(R.id.TextViewName);
      ImageView imgSelected = convertView.findViewById(R.id.ImageViewSelected);

      boolean isSelected = position == selectedPosition;
      tvName.setText(tc.getName());

      // Bold + accent color for selected item
      if (isSelected) {
        tvName.setTypeface(AppLib.typefaceBold);
        tvName.setTextColor(Helper.getColor(getContext(), R.color.text_green));
      } else {
        tvName.setTypeface(AppLib.typefaceNormal);
        tvName.setTextColor(Helper.getColor(getContext(), R.color.text_main));
      }

      imgSelected.setVisibility(isSelected ? View.VISIBLE : View.GONE);

      return convertView;
    }
  }
}
