/*
 * Renders per-question-set statistics (StatTest) as detail cards: name, question and error counts,
 * last test date, grade image, a line chart, a circular coverage percentage and up to three action
 * buttons. Button clicks are forwarded to the OnBtnClickListener registered with
 * setOnBtnClickListener. Each button carries its row's StatTest as a view tag, so the handler
 * receives the item currently bound to that recycled view. Button visibility is decided in order:
 * all three are shown first, then theory and improve-grade are hidden by their own checks, and
 * finally all three are hidden when hideActionButtons is set or the question set is unknown.
 */
package com.zalladex.grammarlib.activity.stats;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.eralp.circleprogressview.CircleProgressView;
import com.github.mikephil.charting.charts.LineChart;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.common.ChartHelper;
import com.zalladex.grammarlib.activity.learn.LearnMainActivity;
import com.zalladex.grammarlib.activity.test.TestFinishedActivity;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.TestPlan;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuestionSetDetailAdapter extends ArrayAdapter<StatTest> {
    int resource;
    String response;
    Context context;
    /**
     * When true, getView hides all three action buttons on every row in its final step.
     */
    boolean hideActionButtons = false;

    int barColor = Helper.getColor(getContext(), R.color.white);
    /**
     * The grading system and the short date format in the original locale are fetched once per
     * adapter, not once per row.
     */
    private GradingSystem gradingSystem = GradeManager.getGradingSystem();
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());
    /**
     * The button handlers call this listener directly, so it needs to be set before the list can
     * be tapped.
     */
    private OnBtnClickListener onBtnClickListener;

    //Initialize adapter
    public QuestionSetDetailAdapter(Context context, int resource, List<StatTest> items, boolean hideActionButtons) {
        // The superclass keeps the items list, and getItem(position) reads the rows from it.
        super(context, resource, items);
        this.resource = resource;
        this.hideActionButtons = hideActionButtons;
        this.context = context;
    }

    //Listener
    public interface OnBtnClickListener {
        void onClickLaunchTest(StatTest stats);
        void onClickOpenTheory(StatTest stats);
        void onClickImproveGrade(StatTest stats);
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        onBtnClickListener = listener;
    }


    //List
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // View-holder pattern: the lookups and typefaces run only when a row is inflated. A
        // recycled row gets its cached views back from the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);

            holder = new ViewHolder();
            holder.tvTestName = convertView.findViewById(R.id.TextViewTestName);
            holder.tvTestName.setTypeface(AppLib.typefaceNormal);

            // The test-count label and value are hidden here, and nothing in getView shows them
            // again.
            TextView temp = convertView.findViewById(R.id.TextViewTestCount);
            temp.setTypeface(AppLib.typefaceLite);
            temp.setVisibility(View.GONE);
            holder.tvTestCountVal = convertView.findViewById(R.id.TextViewTestCountVal);
            holder.tvTestCountVal.setTypeface(AppLib.typefaceNormal);
            holder.tvTestCountVal.setVisibility(View.GONE);

            temp = convertView.findViewById(R.id.TextViewTestQuestionCount);
            temp.setTypeface(AppLib.typefaceLite);
            holder.tvTestQuestionCountVal = convertView.findViewById(R.id.TextViewTestQuestionCountVal);
            holder.tvTestQuestionCountVal.setTypeface(AppLib.typefaceNormal);

            temp = convertView.findViewById(R.id.TextViewTestErrorCount);
            temp.setTypeface(AppLib.typefaceLite);
            holder.tvTestErrorCountVal = convertView.findViewById(R.id.TextViewTestErrorCountVal);
            holder.tvTestErrorCountVal.setTypeface(AppLib.typefaceNormal);

            temp = convertView.findViewById(R.id.TextViewTestDateLastTest);
            temp.setTypeface(AppLib.typefaceLite);
            holder.tvDateLastTestVal = convertView.findViewById(R.id.TextViewTestDateLastTestVal);
            holder.tvDateLastTestVal.setTypeface(AppLib.typefaceNormal);

            temp = convertView.findViewById(R.id.TextViewTestAvgGrade);
            temp.setTypeface(AppLib.typefaceLite);
            holder.iTestGrade = convertView.findViewById(R.id.ImageViewGrade);

            holder.chartView = convertView.findViewById(R.id.Chart);

            temp = convertView.findViewById(R.id.TextViewStatsTotalUniqueQuestionsCompleted);
            temp.setTypeface(AppLib.typefaceLite);
            holder.circleProgressView = convertView.findViewById(R.id.circle_progress_view);

            //Action Buttons
            holder.bLaunchTest = convertView.findViewById(R.id.ButtonLaunchTest);
            holder.bLaunchTest.setTypeface(AppLib.typefaceBold);
            holder.bOpenTheory = convertView.findViewById(R.id.ButtonOpenTheory);
            holder.bOpenTheory.setTypeface(AppLib.typefaceBold);
            holder.bImproveGrade = convertView.findViewById(R.id.ButtonImrpoveGrade);
            holder.bImproveGrade.setTypeface(AppLib.typefaceBold);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Initialize values
        holder.bLaunchTest.setVisibility(View.VISIBLE);
        holder.bImproveGrade.setVisibility(View.VISIBLE);
        holder.bOpenTheory.setVisibility(View.VISIBLE);

        //Get stats
        StatTest stats = getItem(position);

        //Title
        if (stats.getQuestionSet() != null) {
            holder.tvTestName.setText(stats.getQuestionSet().getName());
        } else {
            holder.tvTestName.setText(context.getString(R.string.question_category_unknown));
        }

        //Value fields
        holder.tvTestQuestionCountVal.setText(String.valueOf(stats.getQuestionCount()));
        holder.tvTestErrorCountVal.setText(String.valueOf(stats.getErrors()));
        holder.tvDateLastTestVal.setText(dateFormat.format(stats.getDateLastTest()));

        //Grade image
        holder.iTestGrade.setImageResource(0);
        Grade g = null;
        // A grade is computed only when questions were answered. Otherwise g stays null, and that
        // null later hides the improve-grade button.
        if (stats.getQuestionCount() > 0) {
            g = gradingSystem.getGrade(stats.getErrors(), stats.getQuestionCount());
            holder.iTestGrade.setImageResource(g.getImgResource(Grade.GRADE_RESOURCE_ORIG,false));
        }
        
        //Chart
        ChartHelper.drawSimpleLineChart(holder.chartView, stats);

        //Progress
        if (stats.getQuestionSet() == null || stats.getQuestionSet().getQuestionCount()<=0) {
            holder.circleProgressView.setVisibility(View.GONE);
        }
        else {
            // Integer percent of the set's distinct questions that have been answered. For
            // example, 45 unique out of 60 gives 4500/60 = 75, and 2 out of 3 truncates to 66. It
            // animates over 2000 ms.
            int percent = (stats.getUniqueQuestionCount() * 100) / stats.getQuestionSet().getQuestionCount();
            holder.circleProgressView.setVisibility(View.VISIBLE);
            holder.circleProgressView.setTextEnabled(true);
            holder.circleProgressView.setInterpolator(new AccelerateDecelerateInterpolator());
            holder.circleProgressView.setProgressWithAnimation(percent, 2000);
        }

        //Button Listeners
        holder.bLaunchTest.setTag(stats);
        holder.bLaunchTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatTest s = (StatTest) v.getTag();
                onBtnClickListener.onClickLaunchTest(s);
            }
        });

        //Open Theory Button
        QuestionSetLearn learn = ContentLoader.getLearnByCode(stats.getCode());
        // Theory is offered only when the learn HTML is longer than MIN_LEARN_LENGTH, so HTML of
        // exactly that length still hides the button.
        if (learn == null || learn.getLearnHTML() == null || learn.getLearnHTML().length() <= LearnMainActivity.MIN_LEARN_LENGTH) {
            holder.bOpenTheory.setVisibility(View.GONE);
        } else {
            holder.bOpenTheory.setTag(stats);
            holder.bOpenTheory.setVisibility(View.VISIBLE);
            holder.bOpenTheory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatTest s = (StatTest) v.getTag();
                    onBtnClickListener.onClickOpenTheory(s);
                }
            });
        }

        //Improve Grade Button
        if (g == null || g.getGradeValue() < TestFinishedActivity.MIN_GRADE_TO_OFFER_CREATE_STUDY_PLAN) {
            holder.bImproveGrade.setVisibility(View.GONE);
        } else {
            holder.bImproveGrade.setTag(stats);
            holder.bImproveGrade.setVisibility(View.VISIBLE);
            holder.bImproveGrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatTest s = (StatTest) v.getTag();
                    onBtnClickListener.onClickImproveGrade(s);
                }
            });
            //Gray Improve Grade button
            TestPlan testPlan = new TestPlan();
            // The single code is wrapped in a mutable list because checkQSAlreadyExists takes a
            // list of codes.
            List<String> qsListCodes = new ArrayList<>(Arrays.asList(stats.getCode()));
            if (ProdManager.hasFullProduct() && !testPlan.checkQSAlreadyExists(qsListCodes)) {
                //Enabled
            } else {
                //Disabled
                holder.bImproveGrade.getBackground().setColorFilter(Helper.getColor(AppLib.getContext(), R.color.button_disabled), PorterDuff.Mode.SRC_ATOP);
            }

        }

        //Hide buttons
        if (hideActionButtons || stats.getQuestionSet() == null) {
            holder.bLaunchTest.setVisibility(View.GONE);
            holder.bImproveGrade.setVisibility(View.GONE);
            holder.bOpenTheory.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so getView does not repeat findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView tvTestName;
        TextView tvTestCountVal;
        TextView tvTestQuestionCountVal;
        TextView tvTestErrorCountVal;
        TextView tvDateLastTestVal;

        ImageView iGrade;
        ImageView iTestGrade;

        LineChart chartView;
        NumberProgressBar progressBar;
        CircleProgressView circleProgressView;

        Button bLaunchTest;
        Button bOpenTheory;
        Button bImproveGrade;
    }
}
