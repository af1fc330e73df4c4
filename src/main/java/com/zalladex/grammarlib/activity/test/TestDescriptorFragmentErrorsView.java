/*
 * Shows the category list in the errors tab. When the full product is owned, tapping a category
 * opens TestSelectActivity for it, tagged with the incorrect-answers category id. Without the full
 * product, taps do nothing, and an overlay with a buy button is shown 300 ms after the view is
 * created; the button asks the host to show the up-sell. The fragment casts its host to
 * TestDescriptorActivityWithTabs for isPickedLearn and showUpSell, so it depends on that host.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSetCategory;

import java.util.List;

public class TestDescriptorFragmentErrorsView extends Fragment implements View.OnClickListener {
    private List<QuestionSetCategory> listQuestionListCategory;
    private TestDescriptorTopicsAdapter adapter;
    private ListView listView;
    private View view;
    /**
     * Holds the elapsedRealtime of the last accepted click. onClick drops taps that come within
     * 500 ms of it.
     */
    private long mLastClickTime = 0;
    /**
     * Assigned only in showBuyFullOverlay, so it stays null when the full product is owned.
     */
    RelativeLayout rlContBuyFull;
    Animation animIn;
    Animation animOut;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_test_descriptor_fragment_errors, container, false);
        // This cast throws ClassCastException if any other activity hosts the fragment.
        TestDescriptorActivityWithTabs activity = (TestDescriptorActivityWithTabs) getActivity();

        if (activity.isPickedLearn()) {
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptorForLearn();
        } else {
            listQuestionListCategory = ContentLoader.getQuestionCategoryDescriptor();
        }

        // animIn is loaded before buildView and the overlay, because the delayed runnable in
        // showBuyFullOverlay starts it.
        animIn = AnimationUtils.loadAnimation(TestDescriptorFragmentErrorsView.this.getActivity(), R.anim.top_down);
        animOut = AnimationUtils.loadAnimation(TestDescriptorFragmentErrorsView.this.getActivity(), R.anim.bottom_down);

        buildView();
        // Ownership is checked once, at view creation. Nothing in this fragment hides the overlay
        // afterwards.
        if (!ProdManager.hasFullProduct())
            showBuyFullOverlay();
        return view;
    }

    private void buildView() {
        listView = view.findViewById(R.id.ListViewDescriptor);

        if (listQuestionListCategory != null) {
            // No preselected position is passed, so the errors tab never highlights a category.
            adapter = new TestDescriptorTopicsAdapter(getActivity(), R.layout.activity_test_descriptor_item, listQuestionListCategory, null);
            TestDescriptorActivityWithTabs activity = (TestDescriptorActivityWithTabs) getActivity();
            adapter.setLearnMode(activity.isPickedLearn());
            listView.setAdapter(adapter);
            listView.setClickable(true);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                	// Without the full product, taps are ignored, and the overlay's buy button is
                	// the only action left.
                	if (ProdManager.hasFullProduct()) {                		
	                    QuestionSetCategory j = (QuestionSetCategory) listView.getAdapter().getItem(position);
	                    // Even with the full product, the category's own paid code is still
	                    // checked. A true result stops the launch.
	                    if (!((BaseActivity) getActivity()).checkProductAndOpenCart(j.getPaidCode())) {
	                        Intent i = new Intent(getActivity().getBaseContext(), TestSelectActivity.class);
	                        i.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, j);
	                        // Sends the incorrect-answers category id under BUNDLE_CATEGORY_ID,
	                        // alongside the chosen group.
	                        i.putExtra(Constants.BUNDLE_CATEGORY_ID, Constants.QUESTION_SET_CATEGORY_INCORRECT_ANSWERS_ID);
	                        ((BaseActivity) getActivity()).startActivityWithAnim(i);
	                    }
                	}
                }
            });
        }
    }

    private void showBuyFullOverlay() {
        ((TextView) view.findViewById(R.id.TextTestErrorsLabel)).setTypeface(AppLib.typefaceBold);
        ((TextView) view.findViewById(R.id.TextFullVersionOnly)).setTypeface(AppLib.typefaceLiteItalic);

        TextView desc = view.findViewById(R.id.TextTestErrorsDesc);
        desc.setTypeface(AppLib.typefaceNormal);
        desc.setText(Helper.fromHtml(getString(R.string.t_tests_from_errors_desc)));

        Button bBuyFull = view.findViewById(R.id.ButtonBuyFull);
        bBuyFull.setTypeface(AppLib.typefaceBold);
        bBuyFull.setOnClickListener(this);

        rlContBuyFull = view.findViewById(R.id.ContPurchaseFull);
        // The no-argument Handler binds to the current thread's looper. onCreateView runs on the
        // main thread, so the runnable may touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rlContBuyFull.setVisibility(View.VISIBLE);
                rlContBuyFull.startAnimation(animIn);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        // ignore repeated clicks within 500 ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // The buy button is the only view this fragment registers with this listener. The empty
        // title and the true flag go to showUpSell unchanged.
        if (v.getId() == R.id.ButtonBuyFull) {
            TestDescriptorActivityWithTabs activity = (TestDescriptorActivityWithTabs) getActivity();
            activity.showUpSell("", true);
        }
    }
}
