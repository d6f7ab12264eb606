/*
 * Pager whose pages are plain views. instantiateItem builds a page with createPage, adds it to the
 * container and returns the view itself as the page key. That is why isViewFromObject compares by
 * identity and destroyItem removes that same view.
 */
package com.calnolor.cnlive3.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SimplePagerAdapter<T> extends PagerAdapter {

    public List<T> items = new ArrayList<>();

    public SimplePagerAdapter(List<T> pages) {
        // Keeps the caller's list itself, not a copy, so the page count follows changes to it;
        // null keeps the empty list.
        if (pages != null) items = pages;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        if (items == null || items.size() <= 0) return 0;
        return items.size();
    }

    @Override
    public final void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View pageView = createPage(container, position);
        container.addView(pageView);
        return pageView;
    }

    public View createPage(ViewGroup viewGroup, int position) {
        return new View(viewGroup.getContext());
    }
}
