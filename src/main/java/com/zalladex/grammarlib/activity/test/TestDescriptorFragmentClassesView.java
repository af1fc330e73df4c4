/*
 * Shows the test classes from ContentLoader in a list and, on a tap, sends the chosen class to
 * either the learn selection screen or the test selection screen, depending on what the hosting
 * TestDescriptorActivityWithTabs reports from isPickedLearn. onCreateView fills the view and
 * listTestClass fields before buildView runs, because buildView reads both. TestClassAdapter draws
 * one row per class. The click handler loads the class's question sets from their codes before
 * putting the class in the intent, so the next screen receives a class whose items are already
 * filled.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.learn.LearnSelectActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestClass;

import java.util.List;

/**
 * Classes tab: lists the test classes and opens the learn screen or the test selection screen for
 * the tapped class.
 */
public class TestDescriptorFragmentClassesView extends Fragment {
    /**
     * Null when ContentLoader returns no classes; buildView then leaves the list without an
     * adapter.
     */
    private List<TestClass> listTestClass;
    private ListView listView;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.activity_test_descriptor_fragment_classes, container, false);
        listTestClass = ContentLoader.getTestClass();
        buildView();
        return view;
    }

    private void buildView() {
        listView = view.findViewById(R.id.ListViewDescriptor);

        // With no classes there is no adapter and no click listener, so the tab shows an empty
        // list instead of failing.
        if (listTestClass != null) {
            listView.setAdapter(new TestClassAdapter(getActivity(), R.layout.activity_test_descriptor_item, listTestClass));
            listView.setClickable(true);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // The item is read back from the adapter, which holds the same list as
                    // listTestClass, so the tapped position always matches a class.
                    TestClass testClass = (TestClass) listView.getAdapter().getItem(position);
                    // a class names its sets by code only; the screens below list the sets
                    testClass.loadQuestionSetsFromCodes();
                    Intent i;
                    // The cast assumes this fragment is only hosted by
                    // TestDescriptorActivityWithTabs; any other host throws ClassCastException on
                    // the first tap.
                    if (((TestDescriptorActivityWithTabs) getActivity()).isPickedLearn()) {
                        i = new Intent(getActivity().getBaseContext(), LearnSelectActivity.class);
                    } else {
                        i = new Intent(getActivity().getBaseContext(), TestSelectActivity.class);
                    }
                    // TestSelectActivity casts this extra to QuestionSetGroup and reads its items,
                    // which is why the sets are loaded just above.
                    i.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, testClass);
                    ((BaseActivity) getActivity()).startActivityWithAnim(i);
                }
            });
        }
    }

    /**
     * Class rows: name, HTML description and the next icon (a class has no paid code of its own;
     * its sets are locked one by one).
     */
    static class TestClassAdapter extends ArrayAdapter<TestClass> {
        /**
         * Row layout id, kept so getView can inflate new rows with it.
         */
        int resource;

        TestClassAdapter(Context context, int resource, List<TestClass> items) {
            super(context, resource, items);
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; every field is set again below, so nothing from
            // its previous class shows through.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            }
            TestClass testClass = getItem(position);

            TextView tName = convertView.findViewById(R.id.TextViewName);
            tName.setTypeface(AppLib.typefaceLite);
            tName.setText(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(testClass.getName()) : testClass.getName());

            TextView tDescription = convertView.findViewById(R.id.TextViewDescription);
            tDescription.setTypeface(AppLib.typefaceLite);
            // A missing description becomes an empty string, so textFormat and fromHtml always
            // receive a string.
            String description = testClass.getDescription() == null ? "" : testClass.getDescription();
            tDescription.setText(Helper.fromHtml(AppLib.LOCALIZE_NUMBERS ? LangManager.textFormat(description) : description));

            ImageView iNext = convertView.findViewById(R.id.ImageViewNext);
            iNext.setImageResource(R.drawable.next);
            convertView.setBackgroundResource(R.drawable.rounded_layout_list);
            return convertView;
        }
    }
}
