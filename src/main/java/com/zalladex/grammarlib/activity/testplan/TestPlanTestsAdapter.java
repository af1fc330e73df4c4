/*
 * Binds each TestPlanTest to a row inflated from the layout id given to the constructor, and
 * reuses recycled rows through a ViewHolder kept in the row's tag. getView sets the name, the date
 * in the short style of the original locale, the done mark and the launch label from whether the
 * test has an id. It shows the theory button only when ContentLoader finds a set with learning
 * content for the test's code. Both buttons pass the row's item to the listener, which is read at
 * click time, so it can be set after the rows are built.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.TestPlanTest;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of planned tests: the set name, the planned date and a mark once taken, with a theory
 * button (sets with theory only) and a test button (the result once the test is taken). The
 * buttons report to the OnMyClickListener.
 */
public class TestPlanTestsAdapter extends ArrayAdapter<TestPlanTest> {
    /**
     * Kept for getView, which inflates every row itself rather than using ArrayAdapter's default
     * TextView binding.
     */
    private int resource;
    private OnMyClickListener onMyClickListener;
    /**
     * Built once per adapter with the locale current at that moment, so all rows format their
     * dates the same way.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());

    /**
     * Gets the TestPlanTest of the row whose button was clicked; nothing is called while no
     * listener is set.
     */
    public interface OnMyClickListener {
        void onTheoryClick(TestPlanTest testPlanTest);

        void onLaunchTestClick(TestPlanTest testPlanTest);
    }

    public TestPlanTestsAdapter(Context context, int resource, List<TestPlanTest> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    public void setOnMyClickListener(OnMyClickListener onMyClickListener) {
        this.onMyClickListener = onMyClickListener;
    }

    /**
     * Caches the row's child views so that a recycled row skips findViewById; it is stored in the
     * row's tag when the row is first inflated.
     */
    static class ViewHolder {
        TextView tName;
        TextView tDate;
        ImageView iDone;
        Button bTheory;
        Button bLaunchTest;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; passing parent still
            // lets the root's layout params apply.
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.tName = convertView.findViewById(R.id.TextViewTestName);
            holder.tDate = convertView.findViewById(R.id.TextViewTestDate);
            holder.iDone = convertView.findViewById(R.id.ImageViewCheck);
            holder.bTheory = convertView.findViewById(R.id.ButtonTheory);
            holder.bTheory.setTypeface(AppLib.typefaceBold);
            holder.bLaunchTest = convertView.findViewById(R.id.ButtonLaunchTest);
            holder.bLaunchTest.setTypeface(AppLib.typefaceBold);
            convertView.setTag(holder);
        } else {
            // A recycled row may have shown another test, so every view below is set again on each
            // bind.
            holder = (ViewHolder) convertView.getTag();
        }

        final TestPlanTest test = getItem(position);

        holder.tName.setText(test.getTestName());
        holder.tName.setTypeface(AppLib.typefaceNormal);

        // The planned start is held as epoch milliseconds and turned into a Date only for
        // formatting.
        holder.tDate.setText(dateFormat.format(new Date(test.getDateStartMilis())));
        // the tests planned for today stand out
        holder.tDate.setTypeface(Helper.daysFromToday(test.getDateStartMilis()) == 0 ? AppLib.typefaceBold : AppLib.typefaceLite);

        // a test id above zero means the test was taken
        boolean finished = test.getTestId() > 0;
        holder.iDone.setVisibility(finished ? View.VISIBLE : View.INVISIBLE);
        holder.bLaunchTest.setText(finished ? R.string.t_testplan_show_result : R.string.t_start_test);
        // The lambda captures this position's test, and a new one replaces it on each bind. A
        // click before setOnMyClickListener is called does nothing.
        holder.bLaunchTest.setOnClickListener(v -> {
            if (onMyClickListener != null) onMyClickListener.onLaunchTestClick(test);
        });

        QuestionSet questionSet = ContentLoader.getQuestionSetDescriptorFromCode(test.getCode());
        // A code that ContentLoader cannot resolve (null) is handled like a set without theory.
        if (questionSet != null && questionSet.hasLearn()) {
            holder.bTheory.setVisibility(View.VISIBLE);
            holder.bTheory.setOnClickListener(v -> {
                if (onMyClickListener != null) onMyClickListener.onTheoryClick(test);
            });
        } else {
            holder.bTheory.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled row from calling back for the test it showed
            // before.
            holder.bTheory.setOnClickListener(null);
        }

        return convertView;
    }
}
