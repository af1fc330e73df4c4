/*
 * Shows a compact list of question-set statistics: each row has the set name, a grade image and a
 * progress bar of distinct questions answered against the set's total, coloured by the grade. Row
 * views are recycled through a view holder. Setup that never changes, such as the typeface, the
 * unreached bar colour and the text size, happens only at inflation.
 */
package com.zalladex.grammarlib.activity.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.StatTest;

import java.text.DateFormat;
import java.util.List;

public class QuestionSetsOverviewAdapter extends ArrayAdapter<StatTest> {
    int resource;
    String response;
    Context context;

    /**
     * Applied as the unreached bar colour when each row is inflated.
     */
    int barColor = Helper.getColor(getContext(), R.color.white);
    private GradingSystem gradingSystem = GradeManager.getGradingSystem();
    /**
     * Fetched once per adapter and reused for every row.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());

    public QuestionSetsOverviewAdapter(Context context, int resource, List<StatTest> items) {
        super(context, resource, items);
        this.resource = resource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Grade g;
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
            holder = new ViewHolder();
            holder.tName = convertView.findViewById(R.id.TextViewQuestionSetName);
            holder.tName.setTypeface(AppLib.typefaceLite);
            holder.progressBar = convertView.findViewById(R.id.NumberProgressBar);
            holder.progressBar.setUnreachedBarColor(barColor);
            // The progress text size is 12 dp converted to pixels for the current screen.
            holder.progressBar.setProgressTextSize(Helper.dpToPx(12));
            holder.iGrade = convertView.findViewById(R.id.ImgGrade);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StatTest stats = getItem(position);
        // The grade is computed for every row from its errors and question count, including rows
        // with no known question set.
        g = gradingSystem.getGrade(stats.getErrors(), stats.getQuestionCount());
        holder.iGrade.setImageResource(g.getImgResource(Grade.GRADE_RESOURCE_ORIG, false));

        if (stats.getQuestionSet() != null) {
            holder.tName.setText(stats.getQuestionSet().getName());
            // The bar's maximum is the set's total and its progress is the distinct answered
            // count. For example, 30 of 120 fills a quarter of the bar.
            holder.progressBar.setMax(stats.getQuestionSet().getQuestionCount());
            holder.progressBar.setVisibility(View.VISIBLE);
            // The filled part and the progress text share the colour resource tied to the grade.
            int colorReachedBar = Helper.getColor(getContext(), g.getColor());
            holder.progressBar.setReachedBarColor(colorReachedBar);
            holder.progressBar.setProgressTextColor(colorReachedBar);
            holder.progressBar.setProgress(stats.getUniqueQuestionCount());
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            // An unknown set shows a placeholder name and hides the bar, but the grade image is
            // still set above.
            holder.tName.setText(context.getString(R.string.question_category_unknown));
            holder.progressBar.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tName;
        NumberProgressBar progressBar;
        ImageView iGrade;
    }
}
