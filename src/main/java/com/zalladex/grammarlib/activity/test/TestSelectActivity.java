/*
 * Lists the question sets of one QuestionSetGroup taken from the intent and turns a tap into an
 * exam built by TestFactory, which it opens in TestActivity. onCreate reads the group, the
 * optional highlighted set code and the errors-only flag, then leaves early if the bundle or the
 * group is missing. The list itself is built in onResume, not in onCreate, so it is built again
 * each time the user comes back to this screen. A tap on a locked set opens the cart. A tap on any
 * other set starts a single-set exam whose question count comes from the stored preference.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.toastfix.toastcompatwrapper.ToastHandler;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.learn.LearnSelectAdapter;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Lists the question sets of one group (a category or a test class) with their locks, and starts a
 * test of the tapped set; opened from the errors tab, a test of the set's stored wrong answers.
 */
public class TestSelectActivity extends BaseActivity {
    private QuestionSetGroup questionSetGroup;
    private String questionSetCode;
    /**
     * True only when the caller passed the incorrect-answers category id; it is handed to
     * TestFactory so the exam draws from stored wrong answers.
     */
    private boolean errorsOnly;
    private List<QuestionSet> list;
    private LearnSelectAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate and before anything in this screen is set up.
        super.init();

        setContentView(R.layout.activity_test_select);
        Bundle extras = getIntent().getExtras();
        // An activity started without extras cannot know its group, so it logs the problem and
        // closes.
        if (extras == null) {
            LogManager.getInstance().log("Missing bundle in " + getClass().getSimpleName());
            finish();
            return;
        }

        // getSerializableSafe is used for both extras; a missing or unreadable extra ends in the
        // null check below.
        questionSetGroup = (QuestionSetGroup) BundleHelper.getSerializableSafe(extras, Constants.BUNDLE_OBJ_QUESTIONSETGROUP);
        // optional, set by the search: the set to highlight
        questionSetCode = (String) BundleHelper.getSerializableSafe(extras, Constants.BUNDLE_QUESTION_SET_CODE);
        // set by the errors tab
        errorsOnly = extras.getInt(Constants.BUNDLE_CATEGORY_ID) == Constants.QUESTION_SET_CATEGORY_INCORRECT_ANSWERS_ID;
        if (questionSetGroup == null || questionSetGroup.getItems() == null) {
            LogManager.getInstance().log("Missing question set group in " + getClass().getSimpleName());
            finish();
            return;
        }
        // The group's own item list is used directly, so the adapter shows the sets in the group's
        // order.
        list = questionSetGroup.getItems();

        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(questionSetGroup.getName());
        buildView();
        // Called after the view is built.
        initInapp(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // rebuilt on return, so the locks and progress follow purchases and finished tests
        if (list != null) {
            // list stays null when onCreate finished early, and this check keeps a rebuild from
            // running in that case.
            buildQuestionSetList();
        }
    }

    private void buildView() {
        listView = findViewById(R.id.ListViewQuestionSets);
    }

    private void buildQuestionSetList() {
        // Null means no set is highlighted, and no scroll happens further down.
        Integer preselectedItemPos = null;
        if (questionSetCode != null) {
            for (int i = 0; i < list.size(); i++) {
                // Only the first set with the searched code is highlighted; if no set matches, the
                // position stays null.
                if (list.get(i).getCode().equals(questionSetCode)) {
                    preselectedItemPos = i;
                    break;
                }
            }
        }
        // A new adapter is made on every resume, so changes to locks and progress show without
        // calling notifyDataSetChanged.
        adapter = new LearnSelectAdapter(this, R.layout.activity_learn_select_item, list, preselectedItemPos);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                QuestionSet questionSet = adapter.getItem(position);
                // a locked set opens the cart instead of the test
                if (!checkProductAndOpenCart(questionSet.getPaidCode())) {
                    startTest(Collections.singletonList(questionSet.getCode()));
                }
            }
        });
        if (preselectedItemPos != null) {
            // Scrolls so the highlighted set is at the top of the visible list.
            listView.setSelection(preselectedItemPos);
        }
    }

    /**
     * Builds an exam of the given sets of the group and opens it in TestActivity.
     */
    private void startTest(List<String> questionSetCodes) {
        // question count mode: 0 -> 10, 1 -> 20, otherwise 30
        int questionCountMode = getPrefManager().getQuestionCountMode();
        // Any mode other than 0 or 1, for example 2 or an unexpected stored value, keeps the
        // default of 30.
        int questionCount = 30;
        if (questionCountMode == 0) {
            questionCount = 10;
        } else if (questionCountMode == 1) {
            questionCount = 20;
        }

        Test test;
        try {
            // One exam covers only the codes passed in; from a tap, that is a single set.
            // errorsOnly switches the source to that set's wrong answers.
            test = new TestFactory(EnumTestType.EXAM).createTest(questionSetGroup, questionSetCodes, questionCount, errorsOnly);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // A read failure is reported to Crashlytics and then handled like a missing test, so
            // the user sees the same not-found toast.
            test = null;
        }
        if (test == null) {
            ToastHandler.showToast(this, getString(R.string.not_found), Toast.LENGTH_SHORT);
            return;
        }

        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
        // The extra holds Class.toString(), that is "class " followed by the full class name,
        // which lets TestActivity tell where it was opened from.
        intent.putExtra("class", TestSelectActivity.class.toString());
        startActivityWithAnim(intent);
    }
}
