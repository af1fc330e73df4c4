/*
 * Binds one statistics row per StatTest, showing counts, the date of the last test, a grade image,
 * a per-category line chart, a coverage ring and a launch button. getView inflates a row only when
 * no recycled view is given, and caches its child views in a ViewHolder stored as the row's tag.
 * It then refills every per-row value from the item. The Stat passed in feeds the chart of every
 * row, and the grading system and date format are fetched once in the constructor. Launch clicks
 * go to the listener set through setOnBtnClickListener, carrying the row's QuestionSetGroup.
 */
package com.zalladex.grammarlib.activity.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eralp.circleprogressview.CircleProgressView;
import com.github.mikephil.charting.charts.LineChart;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.common.ChartHelper;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.StatTest;

import java.text.DateFormat;
import java.util.List;

/**
 * Stats topics
 */
public class TopicsAdapter extends ArrayAdapter<StatTest> {

    private OnBtnClickListener onBtnClickListener;
    String response;
    int resource;
    boolean hideActionButtons = false;
    Stat statistics;
    int barColor = Helper.getColor(getContext(), R.color.white);
    private GradingSystem gradingSystem;
    private DateFormat dateFormat;
    Context context;

    /**
     * hideActionButtons hides the launch button on every row. statistics supplies the full test
     * list from which each row's chart is filtered.
     */
    public TopicsAdapter(Context context, int resource, List<StatTest> objects,
                         boolean hideActionButtons, Stat statistics) {
        super(context, resource, objects);
        this.gradingSystem = GradeManager.getGradingSystem();
        this.resource = resource;
        this.hideActionButtons = hideActionButtons;
        this.statistics = statistics;
        this.context = context;

        // Short date style in the locale LangManager reports as original, used for the last-test
        // date of each row.
        this.dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());
    }

    public interface OnBtnClickListener {
        void onClickLaunchTest(QuestionSetGroup questionSetGroup);
    }

    /**
     * Holds the child views found once at inflation, so a recycled row skips findViewById. Label
     * views that only get a typeface are not kept, since their text never changes per row.
     */
    static class ViewHolder {
        TextView tvTestName;
        TextView tvTestCountVal;
        TextView tvTestQuestionCountVal;
        TextView tvTestErrorCountVal;
        TextView tvDateLastTestVal;
        TextView tvCompleted;
        ImageView iTestGrade;
        Button bLaunchTest;
        CircleProgressView circleProgressView;
        LineChart chartView;
    }

    /**
     * The click handler calls this listener without a null check, so set it before any launch
     * button can be clicked.
     */
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle: inflate, style the static labels
        // and store the holder as the tag. Otherwise reuse the holder stored on the recycled view.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(resource, null);
            holder = new ViewHolder();

            holder.tvTestName = convertView.findViewById(R.id.TextViewTestName);
            holder.tvTestName.setTypeface(AppLib.typefaceNormal);

            final TextView tvTestCount = convertView.findViewById(R.id.TextViewTestCount);
            tvTestCount.setTypeface(AppLib.typefaceLite);
            holder.tvTestCountVal = convertView.findViewById(R.id.TextViewTestCountVal);
            holder.tvTestCountVal.setTypeface(AppLib.typefaceNormal);

            final TextView tvTestQuestionCount = convertView.findViewById(R.id.TextViewTestQuestionCount);
            tvTestQuestionCount.setTypeface(AppLib.typefaceLite);
            holder.tvTestQuestionCountVal = convertView.findViewById(R.id.TextViewTestQuestionCountVal);
            holder.tvTestQuestionCountVal.setTypeface(AppLib.typefaceNormal);

            final TextView tvTestErrorCount = convertView.findViewById(R.id.TextViewTestErrorCount);
            tvTestErrorCount.setTypeface(AppLib.typefaceLite);
            holder.tvTestErrorCountVal = convertView.findViewById(R.id.TextViewTestErrorCountVal);
            holder.tvTestErrorCountVal.setTypeface(AppLib.typefaceNormal);

            final TextView tvTestDateLastTest = convertView.findViewById(R.id.TextViewTestDateLastTest);
            tvTestDateLastTest.setTypeface(AppLib.typefaceLite);
            holder.tvDateLastTestVal = convertView.findViewById(R.id.TextViewTestDateLastTestVal);
            holder.tvDateLastTestVal.setTypeface(AppLib.typefaceNormal);

            final TextView tvTestAvgGrade = convertView.findViewById(R.id.TextViewTestAvgGrade);
            tvTestAvgGrade.setTypeface(AppLib.typefaceLite);
            holder.iTestGrade = convertView.findViewById(R.id.ImageViewGrade);

            holder.chartView = convertView.findViewById(R.id.Chart);

            holder.tvCompleted = convertView.findViewById(R.id.TextViewStatsTotalUniqueQuestionsCompleted);
            holder.tvCompleted.setTypeface(AppLib.typefaceLite);

            holder.circleProgressView = convertView.findViewById(R.id.circle_progress_view);

            holder.bLaunchTest = convertView.findViewById(R.id.ButtonLaunchTest);
            holder.bLaunchTest.setTypeface(AppLib.typefaceBold);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // get data
        final StatTest data = getItem(position);

        // set data
        holder.tvTestCountVal.setText(String.valueOf(data.getCount()));
        holder.tvTestQuestionCountVal.setText(String.valueOf(data.getQuestionCount()));
        holder.tvTestErrorCountVal.setText(String.valueOf(data.getErrors()));
        holder.tvDateLastTestVal.setText(dateFormat.format(data.getDateLastTest()));

        // set grade
        holder.iTestGrade.setImageResource(0);
        // The image is cleared first so a recycled row never keeps the grade of an earlier item. A
        // grade is only computed when the item has questions, since it is derived from errors
        // against the question count.
        if (data.getQuestionCount() > 0) {
            Grade grade = gradingSystem.getGrade(data.getErrors(), data.getQuestionCount());
            holder.iTestGrade.setImageResource(grade.getImgResource(Grade.GRADE_RESOURCE_ORIG, false));
        }

        // Each row's chart draws from the whole Stat test list, picking the tests that match this
        // row's category id and id type.
        ChartHelper.drawSimpleLineChartForCategory(holder.chartView, statistics.getTests(),
                data.getCategoryId(), data.getCategoryIdType());

        // GONE removes the button from the layout of every row when action buttons are hidden, and
        // the restore step further down leaves it that way.
        if (hideActionButtons) {
            holder.bLaunchTest.setVisibility(View.GONE);
        }

        // Rows without a question set group show the generic unknown-category name and hide the
        // ring, the completed label and the button. They return early without wiring the click
        // handler.
        if (data.getQuestionSetGroup() == null) {
            holder.bLaunchTest.setVisibility(View.INVISIBLE);
            holder.circleProgressView.setVisibility(View.INVISIBLE);
            holder.tvCompleted.setVisibility(View.INVISIBLE);
            holder.tvTestName.setText(context.getString(R.string.question_category_unknown));
            return convertView;
        }

        // Coverage is skipped for an empty group, which also keeps the division from dividing by
        // zero. Multiplying by 100 before the integer division keeps the percentage: 7 unique of
        // 20 questions gives 700 / 20 = 35, while dividing first would give 0.
        if (data.getQuestionSetGroup().getQuestionCount() > 0) {
            //test user coverage
            int coveragePercent = 100 * data.getUniqueQuestionCount()/ data.getQuestionSetGroup().getQuestionCount();
            // The ring animates to the percentage over 2000 ms on an ease-in-ease-out curve.
            holder.circleProgressView.setTextEnabled(true);
            holder.circleProgressView.setInterpolator(new AccelerateDecelerateInterpolator());
            holder.circleProgressView.setProgressWithAnimation(coveragePercent, 2*1000);
        }

        // The group is stored on the button itself, so the handler reads the group of the row the
        // button currently belongs to, even after the view is recycled for another item.
        holder.bLaunchTest.setTag(data.getQuestionSetGroup());
        holder.bLaunchTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionSetGroup tag = (QuestionSetGroup) v.getTag();
                onBtnClickListener.onClickLaunchTest(tag);
            }
        });

        // restore views a recycled unknown-category row may have hidden
        holder.circleProgressView.setVisibility(View.VISIBLE);
        // The button is made visible again only when action buttons are not hidden, so the hide
        // applied for every row survives this restore.
        if (!hideActionButtons) {
            holder.bLaunchTest.setVisibility(View.VISIBLE);
        }
        holder.tvCompleted.setVisibility(View.VISIBLE);
        holder.tvTestName.setText(data.getQuestionSetGroup().getName());

        return convertView;
    }
}
