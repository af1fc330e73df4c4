/*
 * Binds each row of a search-result cursor to a search_item view, showing the question set name,
 * an optional HTML description and the category, plus buttons that open test selection or theory
 * selection for that row. newView only inflates, and bindView reads every column by name each time
 * a row is shown. Both the buttons and the row click go through openTests or openTheory, which
 * resolve the category's QuestionSetGroup and start the target screen. Whether the cart icon
 * appears depends on each row's IsPaid column and on the full-product flag given to the
 * constructor.
 */
package com.zalladex.grammarlib.activity.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.learn.LearnSelectActivity;
import com.zalladex.grammarlib.activity.test.TestSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSetGroup;

public class SearchCursorAdapter  extends CursorAdapter{
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int bgColorWhite;
    private int bgColorGrey;
    /**
     * When true, the cart icon is hidden on every row, whatever its IsPaid value.
     */
    private boolean mHasFull = false;

    //Constructor
    public SearchCursorAdapter(Context context, Cursor c, boolean hasFull) {
        // The false argument turns off automatic requery, so the results only change when the
        // caller supplies a changed or new cursor.
        super(context, c, false);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mHasFull=hasFull;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the returned row itself.
        return mLayoutInflater.inflate(R.layout.search_item, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {

        // getColumnIndexOrThrow throws if a column is missing, so the search query must project
        // all of these names. categoryId and qsCode are final because the click listeners below
        // capture them.
        final Integer categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("CategoryId"));
        String category = cursor.getString(cursor.getColumnIndexOrThrow("Category"));
        cursor.getString(cursor.getColumnIndexOrThrow("CategoryDescr"));
        final String qsCode = cursor.getString(cursor.getColumnIndexOrThrow("QuestionSetCode"));
        String questionSet = cursor.getString(cursor.getColumnIndexOrThrow("QuestionSet"));
        String questionSetDescr = cursor.getString(cursor.getColumnIndexOrThrow("QuestionSetDescr"));
        // HasLearn and IsPaid are treated as flags: any value above 0 counts as true, and 0 or a
        // negative value counts as false.
        int hasLearn = cursor.getInt(cursor.getColumnIndexOrThrow("HasLearn"));
        boolean isPaid = cursor.getInt(cursor.getColumnIndexOrThrow("IsPaid")) > 0;
        boolean hasTheory = hasLearn > 0;

        TextView t = view.findViewById(R.id.TextViewLevel1);
        t.setTypeface(AppLib.typefaceNormal);
        t.setText(questionSet);

        t = view.findViewById(R.id.TextViewLevel2);
        t.setTypeface(AppLib.typefaceLite);
        // An empty description collapses this line with GONE so it takes no space. Otherwise the
        // text is rendered as HTML, and visibility is set back to VISIBLE because recycled rows
        // may arrive hidden.
        if (questionSetDescr.isEmpty()) {
            t.setVisibility(View.GONE);
        }
        else {
            t.setText(Helper.fromHtml(questionSetDescr));
            t.setVisibility(View.VISIBLE);
        }

        t = view.findViewById(R.id.TextViewLevel3);
        t.setTypeface(AppLib.typefaceBold);
        t.setText(category);

        //Button theory
        final Button buttonOpenTheory = view.findViewById(R.id.ButtonOpenTheory);
        buttonOpenTheory.setTypeface(AppLib.typefaceBold);
        // Rows are recycled, so visibility is set in both branches. The listener is only attached
        // when the button is shown.
        if (hasTheory) {
            buttonOpenTheory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTheory(categoryId, qsCode);
                }
            });
            buttonOpenTheory.setVisibility(View.VISIBLE);
        } else {
            buttonOpenTheory.setVisibility(View.GONE);
        }

        //Button test
        final Button buttonOpenTest = view.findViewById(R.id.ButtonOpenTest);
        buttonOpenTest.setTypeface(AppLib.typefaceBold);
        buttonOpenTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTests(categoryId, qsCode);
            }
        });

        //Shopping cart icon
        ImageView imgCart = view.findViewById(R.id.ImgCart);
        // The cart icon appears only for a paid row when the full product flag is off. For
        // example, IsPaid=1 with hasFull=false shows it, and IsPaid=1 with hasFull=true hides it.
        if (!isPaid || mHasFull) {
            imgCart.setVisibility(View.GONE);
        } else {
            imgCart.setVisibility(View.VISIBLE);
        }

        //Open test when whole item is clicked
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTests(categoryId, qsCode);
            }
        });
    }

    /**
     * Passes the resolved group and the question set code as extras. FLAG_ACTIVITY_NO_HISTORY
     * keeps the started screen off the back stack once the user leaves it.
     */
    private void openTests(Integer categoryId, String qsCode) {
        Intent intent = new Intent(mContext, TestSelectActivity.class);
        QuestionSetGroup qsg = ContentLoader.getQuestionSetGroupById(categoryId, 0);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP,qsg);
        intent.putExtra(Constants.BUNDLE_QUESTION_SET_CODE,qsCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intent);
    }

    /**
     * Uses the same extras and flag as openTests but starts LearnSelectActivity.
     */
    private void openTheory(Integer categoryId, String qsCode) {
        Intent intent = new Intent(mContext, LearnSelectActivity.class);
        QuestionSetGroup qsg = ContentLoader.getQuestionSetGroupById(categoryId, 0);
        intent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP,qsg);
        intent.putExtra(Constants.BUNDLE_QUESTION_SET_CODE,qsCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intent);
    }
}
