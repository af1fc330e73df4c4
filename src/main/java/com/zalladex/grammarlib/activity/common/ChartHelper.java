/*
 * Renders a test history as a smoothed line chart in which each point is one test, its height
 * derived from the test's grade and its x label the test's start date. Both public builders fill
 * two parallel lists, labels and entries, one from a single StatTest's user tests and one by
 * filtering a list of StatTests by category. They then hand both lists to drawLineChart, which
 * styles the chart and maps each x position back to its label by index. The builders share the
 * static grading system and date format, and must keep the label at index i describing the entry
 * at x = i.
 */
package com.zalladex.grammarlib.activity.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.UserTest;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartHelper {
    /**
     * Read once when the class loads and shared by both builders, so a grading system chosen later
     * is not picked up here.
     */
    public static GradingSystem gradingSystem = GradeManager.getGradingSystem();
    /**
     * Short date style in the locale LangManager reports at class load; a later locale change does
     * not alter this instance.
     */
    public static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LangManager.getOriginalLocale());

    /**
     * Plots every user test of the stat in list order, with x running 0, 1, 2 and so on, so each
     * point's x equals its label index.
     */
    public static void drawSimpleLineChart(LineChart lineChart, StatTest categoryStat){
        List<UserTest> userTestList = categoryStat.getUserTests();

        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Entry> values = new ArrayList<Entry>();

        int position = 0;
        for(UserTest userTest : userTestList){

            Grade grade = gradingSystem.getGrade(userTest.getErrorCount(), userTest.getQuestionCount());
            Drawable d = ResourcesCompat.getDrawable(AppLib.getResource(), grade.getImgResource(Grade.GRADE_RESOURCE_18DP, false), null);
            // The y value inverts numericType against the grade count: with 5 grades, numericType
            // 1 plots at 4 and numericType 5 at 0. The grade's 18dp drawable rides on the entry
            // and is drawn as the point's icon.
            values.add(new Entry(position, gradingSystem.getGradesCount() - grade.getNumericType(), d));

            Date date = new Date(userTest.getDateStarted());
            labels.add(dateFormat.format(date));

            position++;
        }

        drawLineChart(lineChart, labels, values);
    }



    /**
     * Same as drawSimpleLineChart, but gathers tests from a mixed list, keeping only those whose
     * category id and id type both match.
     */
    public static void drawSimpleLineChartForCategory(LineChart lineChart, List<StatTest> statTests, int categoryId, int categoryIdType){
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Entry> values = new ArrayList<Entry>();

        // position counts only kept tests, so x stays contiguous: matches at list indices 0, 2 and
        // 5 plot at x 0, 1 and 2, in step with their labels.
        int position = 0;
        for(int i = 0; i < statTests.size(); i++) {
            StatTest test = statTests.get(i);
            if (test.getCategoryId() != categoryId || test.getCategoryIdType() != categoryIdType)
                continue;

            Grade grade = gradingSystem.getGrade(test.getErrors(), test.getQuestionCount());
            Drawable d = ResourcesCompat.getDrawable(AppLib.getResource(), grade.getImgResource(Grade.GRADE_RESOURCE_18DP, false), null);
            values.add(new Entry(position, gradingSystem.getGradesCount() - grade.getNumericType(), d));

            Date date = new Date(test.getDateStarted());
            labels.add(dateFormat.format(date));

            position++;
        }

        drawLineChart(lineChart, labels, values);
    }


    /**
     * labels is final because the axis formatter below captures it and looks up each label by axis
     * value.
     */
    private static void drawLineChart(LineChart lineChart, final ArrayList<String> labels, ArrayList<Entry> values){
        Context context = AppLib.getContext();

        lineChart.getDescription().setEnabled(false);
        lineChart.setBackgroundColor(Helper.getColor(context, R.color.list_item));
        lineChart.setBorderColor(Helper.getColor(context, R.color.list_item));

        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDrawGridBackground(false);
        lineChart.setPinchZoom(true);
        lineChart.getAxisLeft().setDrawLabels(false);
        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getAxisRight().setDrawLabels(false);
        lineChart.getAxisRight().setDrawGridLines(false);
        lineChart.getAxisRight().setDrawAxisLine(false);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setTextSize(8);
        lineChart.getLegend().setEnabled(false);
        lineChart.setExtraLeftOffset(15);
        lineChart.setExtraTopOffset(25);
        lineChart.setExtraRightOffset(15);

        XAxis xAxis = lineChart.getXAxis();
        // One label per test with granularity 1 keeps ticks on whole x positions, so each tick
        // lands on one entry.
        xAxis.setLabelCount(labels.size());
        xAxis.setGranularity(1f);
        // Past ten tests the dates are turned vertical so they fit side by side.
        if(labels.size() > 10)
            xAxis.setLabelRotationAngle(-90);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Ticks outside the entry range, negative or past the last label, get an empty
                // string instead of failing the draw; the int cast truncates, so 2.7 would read
                // label 2.
                if(value < 0)
                    return "";
                try {
                    return labels.get((int) value);
                }
                catch(Exception ex){
                    return "";
                }
            }
        });

        LineDataSet set1 = new LineDataSet(values, null);
        set1.setDrawFilled(true);
        set1.setFillAlpha(100);
        set1.setFillColor(Helper.getColor(context, R.color.stats_1));
        set1.setCircleRadius(4f);
        set1.setCircleColor(Helper.getColor(context, R.color.stats_1));
        set1.setColor(Helper.getColor(context, R.color.stats_1));
        set1.setLineWidth(3f);
        set1.setValueTextSize(9f);
        // Values are hidden below, so the grade icons alone mark the points, lifted 15 units above
        // each point by the icon offset.
        set1.setDrawIcons(true);

        set1.setDrawValues(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setIconsOffset(new MPPointF(0, -15));

        // create a data object with the data sets
        LineData data = new LineData(set1);

        // set data
        lineChart.setData(data);

        // Points rise along y over 1000 ms each time this runs.
        lineChart.animateY(1000);
    }
}
