/*
 * Fragment pager that is filled with fragment and title pairs through addFragment; a position
 * indexes both lists.
 */
package com.zalladex.grammarlib.activity.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment pager of the tabbed screens: one page per added fragment, titled for the tab.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Parallel to fragmentList and kept in step only by addFragment, so index i of each list
     * belongs to the same tab.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> fragmentTitleList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        // Only the page being shown is resumed; the other loaded pages stay merely started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        fragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }
}
