/*
 * Shows a dialog where the user picks between two grading methods and sees a table listing every
 * grade of the current grading system. The view is built once in onCreateView. The header and
 * description get their fonts, and the radio button matching GradeManager's stored method is
 * pre-checked. buildGradeRow then adds one TableRow per grade index. A click on a radio button
 * writes the new method to GradeManager at once, so there is no separate confirm step, and the
 * close button only dismisses.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;

public class DialogGradingMethod extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Holds the grading system returned at construction. buildView and buildGradeRow both read
     * this same instance, so the row count and each row's content come from one source.
     */
    private GradingSystem gradingSystem;
    private TextView tTestPlanDescr;

    public DialogGradingMethod() {
        gradingSystem = GradeManager.getGradingSystem();
    }


    @Override
    public void onStart() {
        super.onStart();
        adjustDialogSize(0.8f, 0.8f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the same 0.8 fractions as onStart so the size is worked out again for the new
        // configuration, for example after a rotation.
        adjustDialogSize(0.8f, 0.8f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_grading_method, container, false);
        // Window.requestFeature must run before the dialog's content is set, which is why it sits
        // here. The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Bundle bundle = getArguments();
        buildView(view);
        return view;
    }

    private void buildView(View view) {
        int gradingMethod = GradeManager.getGradingMethod();
        ImageView ivImg;
        RadioButton rb;
        // header
        TextView tHeader = view.findViewById(R.id.TextViewHeader);
        tHeader.setTypeface(AppLib.typefaceCondensedBlack);
        // zoo description
        TextView tZooDescription = view.findViewById(R.id.TextViewZooDescription);
        tZooDescription.setTypeface(AppLib.typefaceNormal);
        // close
        ivImg = view.findViewById(R.id.ButtonClose);
        ivImg.setOnClickListener(this);
        Grade grade = gradingSystem.getGrade(100);
        // Pixel size of the 20dp icon dimension. It is used for the drawable bounds below and, in
        // buildGradeRow, for the width of each icon column.
        int size = getResources().getDimensionPixelSize(R.dimen.icon_size_20);

        Drawable iconGrade = ContextCompat.getDrawable(getContext(), grade.getImgResource(Grade.GRADE_RESOURCE_18DP, true));
        iconGrade.setBounds(0, 0, size, size);
        rb = view.findViewById(R.id.RadioGrades);
        // 1 = grades
        if (gradingMethod == GradeManager.GRADING_METHOD_GRADES) {
            rb.setChecked(true);
        }
        rb.setOnClickListener(this);
        Drawable iconStar = ContextCompat.getDrawable(getContext(), R.drawable.star_a_s);
        // setCompoundDrawables draws a drawable at its own bounds, so they must be set first;
        // without them the star beside the stars option would have zero size.
        iconStar.setBounds(0, 0, size, size);
        rb = view.findViewById(R.id.RadioStars);
        // 2 = stars
        if (gradingMethod == GradeManager.GRADING_METHOD_STARS) {
            rb.setChecked(true);
        }
        rb.setCompoundDrawables(null, null, iconStar, null);
        rb.setOnClickListener(this);
        TableLayout tableGrading = view.findViewById(R.id.TableGrading);
        int itemCount = this.gradingSystem.getGradesCount();
        // One row per grade index from 0 to getGradesCount() - 1; with a count of 0 the table
        // stays empty.
        for (int i = 0; i < itemCount; i++) {
            tableGrading.addView(buildGradeRow(i));
        }
    }

    /**
     * Builds one row for the grade at the given index: its grade image, its star image, then its
     * text. Both images are fixed to the 20dp icon width with a 12dp end margin so the columns
     * line up from row to row.
     */
    private TableRow buildGradeRow(int index) {
        Grade grade = this.gradingSystem.getGradeByIndex(index);
        int size = getResources().getDimensionPixelSize(R.dimen.icon_size_20);
        // applyDimension converts dp to pixels and the int cast truncates. At density 2.75, 12dp
        // gives 33.0, so 33 px, and the 6dp padding below gives 16.5, stored as 16.
        int separatorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        int vertPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        row.setPadding(0, vertPadding, 0, vertPadding);
        ImageView iv = new ImageView(getContext());
        TableRow.LayoutParams params = new TableRow.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(separatorSize);
        iv.setLayoutParams(params);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(grade.getImgResource(Grade.GRADE_RESOURCE_18DP, true));
        row.addView(iv);
        iv = new ImageView(getContext());
        params = new TableRow.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(separatorSize);
        iv.setLayoutParams(params);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(grade.getImgResourceStar(Grade.GRADE_RESOURCE_18DP));
        row.addView(iv);
        TextView t = new TextView(getContext());
        // Width 0 with weight 1 makes the text take whatever width the two icon columns leave.
        t.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Multi-line with no ellipsis, so a long grade text wraps fully instead of being cut.
        t.setSingleLine(false);
        t.setEllipsize(null);
        t.setTypeface(AppLib.typefaceCondensedLight);
        t.setText(grade.getTextResource());
        t.setTextAppearance(R.style.TextSmall);
        row.addView(t);
        return row;
    }

    @Override
    public void onClick(View view) {

        // Debounce: a click less than 500 ms after the last accepted one is ignored and does not
        // move mLastClickTime, which is inherited. If a click is accepted at 10,000 ms, one at
        // 10,300 is dropped and one at 10,600 passes.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int viewID = view.getId();

        if (viewID == R.id.ButtonClose) {
            this.dismiss();
        } else if (viewID == R.id.RadioGrades) {
            // The choice is stored immediately; the dialog stays open until the close button is
            // used.
            GradeManager.setGradingMethod(GradeManager.GRADING_METHOD_GRADES);
        } else if (viewID == R.id.RadioStars) {
            GradeManager.setGradingMethod(GradeManager.GRADING_METHOD_STARS);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
