/*
 * Hosts three tabs in a ViewPager: topics, classes and errors, each a fragment. The fragments read
 * the learn-or-test choice back through isPickedLearn. The extras are read before buildView, so
 * the flag and the preselected category id are set before the fragments are created. The topics
 * fragment also gets the id in its arguments.
 */
package com.zalladex.grammarlib.activity.test;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.ViewPagerAdapter;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LogManager;

public class TestDescriptorActivityWithTabs extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private boolean isPickedLearn = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(R.style.AppThemeWithoutShadow);
        super.onCreate(savedInstanceState);
        super.init();

        setContentView(R.layout.activity_test_descriptor_with_tabs);

        final Bundle b = getIntent().getExtras();
        if (b == null) {
            LogManager.getInstance().log("Missing bundle in " + getClass().getSimpleName());
            finish();
            return;
        }

        isPickedLearn = b.getBoolean(Constants.BUNDLE_PICKED_OPTION);
        Integer preselectedCategoryId = b.getInt(Constants.BUNDLE_CATEGORY_ID);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        // Elevation 0 removes the action bar's shadow above the tab strip.
        getMyActionBar().setElevation(0);

        buildView(preselectedCategoryId);
        initInapp(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The fragments read this while creating their views, to pick the category list and the
     * adapter's learn mode.
     */
    public boolean isPickedLearn() {
        return isPickedLearn;
    }

    private void buildView(Integer preselectedCategoryId) {
        viewPager = findViewById(R.id.ViewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // topics
        Fragment fragTopic = new TestDescriptorFragmentTopicsView();
        Bundle args = new Bundle();
        // The Integer is unboxed into the arguments. The topics fragment itself also reads the id
        // from the activity's intent.
        args.putInt(Constants.BUNDLE_CATEGORY_ID, preselectedCategoryId);
        fragTopic.setArguments(args);
        // classes
        TestDescriptorFragmentClassesView fragClass = new TestDescriptorFragmentClassesView();

        adapter.addFragment(fragTopic, getString(R.string.tab_descriptor_topics));
        adapter.addFragment(fragClass, getString(R.string.tab_descriptor_classes));
        adapter.addFragment(new TestDescriptorFragmentErrorsView(), getString(R.string.tab_descriptor_errors));

        viewPager.setAdapter(adapter);
        tabLayout = findViewById(R.id.Tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Tab indices follow the order of the addFragment calls above. setupWithViewPager must run
        // first, or getTabAt finds no tabs.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_test_categories_36dp);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_test_classes_36dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_test_errors_36dp);
    }
}
