/*
 * Lists the question sets of one group that have learn content and opens LearnMainActivity for the
 * set the user taps. onCreate reads the group and an optional set code from the extras, finishing
 * early when the bundle or the group is missing, then filters the group's items into list.
 * onResume builds a fresh adapter on each resume, highlighting and scrolling to the set whose code
 * was passed in. A tap on an unlocked row loads that set's learn content and passes the set, the
 * content and the group on.
 */
package com.zalladex.grammarlib.activity.learn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.QuestionSetLearn;

import java.util.ArrayList;
import java.util.List;

public class LearnSelectActivity extends BaseActivity {

  private List<QuestionSet> list;
  private LearnSelectAdapter adapter;
  private ListView listView;
  private String questionSetCode;
  private QuestionSetGroup questionSetGroup;
  private ImageView imgCart;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.init();

    setContentView(R.layout.activity_learn_select);
    Bundle extras = getIntent().getExtras();
    // Without extras the activity logs and closes before setContentView's views are used.
    if (extras == null) {
      LogManager.getInstance().log("Missing bundle in " + this.getClass().getSimpleName());
      finish();
      return;
    }

    this.questionSetGroup = (QuestionSetGroup) BundleHelper.getSerializableSafe(extras, Constants.BUNDLE_OBJ_QUESTIONSETGROUP);

    // Optional; it only picks the row to highlight and scroll to.
    this.questionSetCode = (String) BundleHelper.getSerializableSafe(extras, Constants.BUNDLE_QUESTION_SET_CODE);

    if (this.questionSetGroup == null) {
      this.finish();
      return;
    }

    // buildList needs the group checked above; listView is set by buildView here and first used in
    // onResume, which runs after onCreate.
    buildList();
    getMyActionBar().setDisplayHomeAsUpEnabled(true);
    buildView();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A new adapter on every resume reloads stats and lock state, so progress and cart icons
    // reflect changes made on other screens.
    buildQuestionSetList();
  }

  private void buildView() {
    listView = findViewById(R.id.ListViewQuestionSets);
  }

  private void buildQuestionSetList() {
    if (list != null) {
      // Stays null when no code was passed or no set matches; the first set whose code matches
      // wins.
      Integer preselectedItemPos = null;
      if (questionSetCode != null) {
        for (int i = 0; i < list.size(); i++) {
          QuestionSet questionSet = list.get(i);
          if (questionSet.getCode().equals(questionSetCode)) {
            preselectedItemPos = i;
            break;
          }
        }
      }
      adapter = new LearnSelectAdapter(this, R.layout.activity_learn_select_item, list, preselectedItemPos);
      listView.setAdapter(adapter);
      listView.setClickable(true);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View parentView, final int position, long id) {
          QuestionSet questionSet = adapter.getItem(position);
          // The learn screen opens only when this check returns false.
          boolean locked = checkProductAndOpenCart(questionSet.getPaidCode());
          if (!locked) {
            // Learn content is fetched again by code at tap time rather than kept from buildList.
            QuestionSetLearn questionSetLearn = ContentLoader.getLearnByCode(questionSet.getCode());
            LearnSelectAdapter.ViewHolder holder = (LearnSelectAdapter.ViewHolder) parentView.getTag();
            startLearn(questionSetLearn, questionSet);
          }
        }
      });
      if (preselectedItemPos != null) {
        listView.setSelection(preselectedItemPos);
      }

    }
  }

  private void startLearn(QuestionSetLearn questionSetLearn, QuestionSet questionSet) {
    Intent intent = new Intent(this, LearnMainActivity.class);
    intent.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET, questionSet);
    intent.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET_LEARN, questionSetLearn);
    intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, this.questionSetGroup);
    startActivityWithAnim(intent);
  }

  private void buildList() {
    list = new ArrayList<>();
    List<QuestionSet> items = questionSetGroup.getItems();
    for (QuestionSet questionSet : items) {
      QuestionSetLearn questionSetLearn = ContentLoader.getLearnByCode(questionSet.getCode());
      // Keeps the group's order and admits only sets whose learn HTML is longer than
      // MIN_LEARN_LENGTH, so exactly 10 characters is excluded here.
      if (questionSetLearn != null && questionSetLearn.getLearnHTML() != null && questionSetLearn.getLearnHTML().length() > LearnMainActivity.MIN_LEARN_LENGTH) {
        list.add(questionSet);
      }
    }
  }

}
