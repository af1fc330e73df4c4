/*
 * Shows the topics tab of TestDescriptorActivityWithTabs. It lists the learn or test categories
 * and highlights and scrolls to the category named in the activity's intent. A tap opens
 * LearnSelectActivity in learn mode. In test mode it opens TestSelectActivity, but only when
 * checkProductAndOpenCart returns false. The preselected id is read in onCreate and the list is
 * built in onCreateView, so the id is known before buildView searches for it.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.learn.LearnSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.QuestionSetCategory;

import java.util.List;

public class TestDescriptorFragmentTopicsView extends Fragment {
    private List<QuestionSetCategory> listQuestionListCategory;
    private TestDescriptorTopicsAdapter adapter;
    private ListView listView;
    private View view;
    /**
     * Set in onCreate from the host intent's extras, not from the fragment arguments.
     */
    private Integer preselectedCategoryId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle b = getActivity().getIntent().getExtras();
        // getInt returns 0 when the key is absent, so this field is never null after onCreate.
        preselectedCategoryId = b.getInt(Constants.BUNDLE_CATEGORY_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_test_descriptor_fragment_topics, container, false);

        // The cast assumes TestDescriptorActivityWithTabs is the host, and throws
        // ClassCastException under any other activity.
        TestDescriptorActivityWithTabs activity = (TestDescriptorActivityWithTabs) getActivity();
        if (activity.isPickedLearn()) {
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptorForLearn();
        } else {
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptor();
        }

        buildView();
        return view;
    }

    private void buildView() {
        listView = view.findViewById(R.id.ListViewDescriptor);

        if (listQuestionListCategory != null) {
            Integer preselectedPos = null;
            // locate and set preset item
            if (preselectedCategoryId != null)
                for (int i = 0; i < listQuestionListCategory.size(); i++) {
                    // Only the first matching index is kept. If no category matches,
                    // preselectedPos stays null and nothing is highlighted.
                    if (listQuestionListCategory.get(i).getId() == preselectedCategoryId) {
                        preselectedPos = i;
                        break;
                    }
                }

            adapter = new TestDescriptorTopicsAdapter(getActivity(), R.layout.activity_test_descriptor_item, listQuestionListCategory, preselectedPos);
            TestDescriptorActivityWithTabs activity = (TestDescriptorActivityWithTabs) getActivity();
            adapter.setLearnMode(activity.isPickedLearn());
            listView.setAdapter(adapter);
            listView.setClickable(true);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    QuestionSetCategory j = (QuestionSetCategory) listView.getAdapter().getItem(position);
                    // Learn mode is read from the activity each time an item is tapped, not from
                    // the adapter.
                    if (((TestDescriptorActivityWithTabs) getActivity()).isPickedLearn()) {
                        Intent i = new Intent(getActivity().getBaseContext(), LearnSelectActivity.class);
                        i.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, j);
                        ((BaseActivity) getActivity()).startActivityWithAnim(i);
                    } else {
                        // TestSelectActivity opens only when checkProductAndOpenCart returns
                        // false. A true result stops the launch.
                        if (!((BaseActivity) getActivity()).checkProductAndOpenCart(j.getPaidCode())) {
                            Intent i = new Intent(getActivity().getBaseContext(), TestSelectActivity.class);
                            i.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, j);
                            ((BaseActivity) getActivity()).startActivityWithAnim(i);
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
}
