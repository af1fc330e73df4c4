/*
 * Adapts a fixed array of layout ids to a ViewPager. Each page is inflated fresh when the pager
 * asks for it, handed to the subclass to fill, and added to the container. The page view itself
 * serves as the pager's key for that page.
 */
package com.zalladex.grammarlib.activity.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager over a fixed list of page layouts; a subclass fills each inflated page in buildPage.
 */
public abstract class AbstractPagerAdapter extends PagerAdapter {
    protected Context mContext;
    /**
     * One layout id per page; its length is the page count, and positions index it directly.
     */
    private int[] pages;

    public AbstractPagerAdapter(Context context, int[] pages) {
        this.mContext = context;
        this.pages = pages;
    }

    /**
     * Fills the page at position, just inflated from its layout.
     */
    protected abstract void buildPage(ViewGroup pageView, int position);

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // attachToRoot is false so the container's layout params are applied without adding the
        // view; addView below adds it exactly once.
        ViewGroup pageView = (ViewGroup) LayoutInflater.from(mContext).inflate(pages[position], collection, false);
        buildPage(pageView, position);
        collection.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the page view; it is inflated again if the pager comes back to this position.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
