/*
 * Shows a list of question-set categories and opens either the learn selection or the test
 * selection for the tapped category. The extras choose which list ContentLoader supplies and which
 * category id is highlighted and scrolled to. buildView builds the adapter and the tap handler
 * only after that list is loaded. In test mode, a tap first goes through checkProductAndOpenCart,
 * and TestSelectActivity opens only when that call returns false.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.learn.LearnSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.model.QuestionSetCategory;

import java.util.List;

public class TestDescriptorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the elapsedRealtime of the last accepted click. onClick uses it to drop taps that come
     * within 500 ms.
     */
    private long mLastClickTime = 0;
    private List<QuestionSetCategory> listQuestionListCategory;
    private TestDescriptorTopicsAdapter adapter;
    private ListView listView;
    /**
     * Read from the extras. It chooses the learn list or the test list, the adapter's learn mode,
     * and which activity a tap opens.
     */
    private boolean isPickedLearn = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();

        setContentView(R.layout.activity_test_descriptor);

        final Bundle b = getIntent().getExtras();
        if (b == null) {
            LogManager.getInstance().log("Missing bundle in " + getClass().getSimpleName());
            finish();
            return;
        }

        isPickedLearn = b.getBoolean(Constants.BUNDLE_PICKED_OPTION);
        // getInt returns 0 when the key is absent, so this boxed value is never null here.
        Integer preselectedCategoryId = b.getInt(Constants.BUNDLE_CATEGORY_ID);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        if (isPickedLearn) {
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptorForLearn();
        } else {
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptor();
        }

        buildView(preselectedCategoryId);
        initInapp(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void buildView(Integer preselectedCategoryId) {
        listView = findViewById(R.id.ListViewDescriptor);

        // If the list is null, the ListView gets no adapter and no tap handler.
        if (listQuestionListCategory != null) {
            Integer preselectedPos = null;
            // locate and set preset item
            if (preselectedCategoryId != null)
                for (int i = 0; i < listQuestionListCategory.size(); i++) {
                    // Only the first matching index is kept. If no category matches,
                    // preselectedPos stays null and no row is highlighted or scrolled to.
                    if (listQuestionListCategory.get(i).getId() == preselectedCategoryId) {
                        preselectedPos = i;
                        break;
                    }
                }

            adapter = new TestDescriptorTopicsAdapter(this, R.layout.activity_test_descriptor_item, listQuestionListCategory, preselectedPos);
            adapter.setLearnMode(isPickedLearn);
            listView.setAdapter(adapter);
            listView.setClickable(true);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    QuestionSetCategory j = (QuestionSetCategory) listView.getAdapter().getItem(position);
                    if (isPickedLearn) {
                        Intent i = new Intent(getBaseContext(), LearnSelectActivity.class);
                        i.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, j);
                        startActivityWithAnim(i);
                    } else {
                        // TestSelectActivity opens only when checkProductAndOpenCart returns
                        // false. A true result stops the launch here.
                        if (!checkProductAndOpenCart(j.getPaidCode())) {
                            Intent i = new Intent(getBaseContext(), TestSelectActivity.class);
                            i.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, j);
                            startActivityWithAnim(i);
                        }
                    }
                }
            });

            if (preselectedPos != null) {
                // Scrolls the list so the highlighted category is in view.
                listView.setSelection(preselectedPos);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // ignore repeated clicks within 500 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        // Recording the click time is the only effect of a click accepted here.
        mLastClickTime = SystemClock.elapsedRealtime();
    }
}
