/*
 * Shows one finished test. The test id from the Intent selects both the header record, found among
 * the UserTestDAO results, and the question rows loaded by UserTestQuestionDAO. buildHeader fills
 * the name, date, grade image, error count and duration, or hides the header block when no record
 * matches. QuestionAdapter renders each stored question, and its helpers pass every text through
 * optional number localization and HTML parsing.
 */
package com.zalladex.grammarlib.activity.results;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.UserTestDAO;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.UserTest;
import com.zalladex.grammarlib.model.UserTestQuestion;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Detail of one finished test (extra testID): its name, date, grade, errors and duration, then
 * every question with the answer given and, for a wrong one, the correct answer.
 */
public class ResultsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_results_detail);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no test id, so the screen logs the fact and closes instead of
        // showing an empty page.
        if (extras == null) {
            LogManager.getInstance().log("Missing bundle in " + getClass().getSimpleName());
            finish();
            return;
        }
        // getInt returns 0 when the key is missing from the extras.
        int testId = extras.getInt(Constants.BUNDLE_TEST_ID);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        // The header may be hidden while the question list is still built from the same id.
        buildHeader(loadUserTest(testId));

        List<UserTestQuestion> questions = new UserTestQuestionDAO().loadAll(testId);
        ListView listView = findViewById(R.id.ListViewQuestions);
        listView.setAdapter(new QuestionAdapter(this, R.layout.activity_results_detail_item, questions));
    }

    /**
     * The user's finished test with this id, null if there is none.
     */
    private UserTest loadUserTest(int testId) {
        // A linear search by id over the loaded tests; the first match wins, and no match gives
        // null.
        for (UserTest userTest : new UserTestDAO().loadAll(0)) {
            if (userTest.getTestId() == testId) {
                return userTest;
            }
        }
        return null;
    }

    private void buildHeader(UserTest userTest) {
        if (userTest == null) {
            findViewById(R.id.ContTestInfo).setVisibility(View.GONE);
            return;
        }
        setTitle(userTest.getTestName());

        TextView tName = findViewById(R.id.TextViewTestName);
        tName.setTypeface(AppLib.typefaceBold);
        tName.setText(userTest.getTestName());

        TextView tDate = findViewById(R.id.TextViewTestDate);
        tDate.setTypeface(AppLib.typefaceLite);
        // Short date and time in the locale from LangManager.getOriginalLocale; getDateStarted is
        // taken as milliseconds since the epoch, as the Date constructor expects.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LangManager.getOriginalLocale());
        tDate.setText(dateFormat.format(new Date(userTest.getDateStarted())));

        // The grade is derived from the error and question counts, e.g. 2 errors out of 10
        // questions, and picks the image shown.
        Grade grade = GradeManager.getGradingSystem().getGrade(userTest.getErrorCount(), userTest.getQuestionCount());
        ((ImageView) findViewById(R.id.ImageGrade)).setImageResource(grade.getImgResource(Grade.GRADE_RESOURCE_ORIG, false));

        TextView tErrors = findViewById(R.id.TextViewTestErrors);
        tErrors.setTypeface(AppLib.typefaceLite);
        // The counts are bolded inside the localized words, giving e.g. t_test_result_errs_1
        // <b>2</b> t_z <b>10</b> t_questions before HTML parsing.
        tErrors.setText(Helper.fromHtml(getString(R.string.t_test_result_errs_1) + " <b>" + userTest.getErrorCount() + "</b> "
                + getString(R.string.t_z) + " <b>" + userTest.getQuestionCount() + "</b> " + getString(R.string.t_questions)));

        TextView tDuration = findViewById(R.id.TextViewTestDuration);
        tDuration.setTypeface(AppLib.typefaceLite);
        tDuration.setText(Helper.fromHtml(getString(R.string.t_test_duration) + " <b>"
                + Helper.getTimeDurationAsString(userTest.getDuration(), "") + "</b>"));
    }

    /**
     * Question rows: intro, question, the answer given (green when correct, red when wrong), the
     * correct answer for a wrong one, and the explanation.
     */
    static class QuestionAdapter extends ArrayAdapter<UserTestQuestion> {
        int resource;

        QuestionAdapter(Context context, int resource, List<UserTestQuestion> items) {
            super(context, resource, items);
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is set again on each call, including its
            // visibility and colour.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            }
            UserTestQuestion q = getItem(position);

            TextView tIntro = convertView.findViewById(R.id.TextViewQuestionIntro);
            setText(tIntro, q.getQuestionIntro(), q);
            tIntro.setTypeface(AppLib.typefaceLiteItalic);

            TextView tQuestion = convertView.findViewById(R.id.TextViewQuestion);
            tQuestion.setTypeface(AppLib.typefaceNormal);
            // Questions are numbered from 1 in list order.
            tQuestion.setText(Helper.fromHtml((position + 1) + ". " + format(q.getQuestion(), q)));

            TextView tAnswer = convertView.findViewById(R.id.TextViewAnswer);
            tAnswer.setTypeface(AppLib.typefaceBold);
            tAnswer.setText(Helper.fromHtml(getContext().getString(R.string.t_your_answer) + " " + format(q.getAnswer(), q)));
            tAnswer.setTextColor(Helper.getColor(getContext(), q.isCorrect() ? R.color.button2_selected_color_correct : R.color.button2_selected_color_wrong));

            TextView tCorrect = convertView.findViewById(R.id.TextViewCorrectAnswer);
            tCorrect.setTypeface(AppLib.typefaceNormal);
            // Visibility is set in both branches, because a recycled row from a wrong answer would
            // otherwise keep showing its correct-answer line.
            if (q.isCorrect()) {
                tCorrect.setVisibility(View.GONE);
            } else {
                tCorrect.setVisibility(View.VISIBLE);
                tCorrect.setText(Helper.fromHtml(getContext().getString(R.string.t_correct_answer) + " " + format(q.getCorrectAnswer(), q)));
            }

            TextView tExplanation = convertView.findViewById(R.id.TextViewExplanation);
            setText(tExplanation, q.getExplanation(), q);
            tExplanation.setTypeface(AppLib.typefaceLiteItalic);

            ((ImageView) convertView.findViewById(R.id.ImageViewYesNo)).setImageResource(q.isCorrect() ? R.drawable.yes : R.drawable.no);
            return convertView;
        }

        /** Shows an optional text, hides the view when there is none. */
        private void setText(TextView view, String text, UserTestQuestion q) {
            // Whitespace-only text counts as none and hides the view.
            if (text == null || text.trim().isEmpty()) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(Helper.fromHtml(format(text, q)));
            }
        }

        private String format(String text, UserTestQuestion q) {
            // Null becomes an empty string, so the HTML parser always gets a string. Digits are
            // localized only when the app-wide switch and the question's own flag are both on.
            if (text == null) {
                return "";
            }
            return AppLib.LOCALIZE_NUMBERS && q.isNumLocalizationEnabled() ? LangManager.textFormat(text) : text;
        }
    }
}
