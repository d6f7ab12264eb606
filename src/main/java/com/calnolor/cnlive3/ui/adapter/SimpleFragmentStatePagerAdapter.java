/*
 * Pager that turns each item of a fixed set into a fragment page through createFragment, which
 * subclasses override, and titles each tab from the item.
 */
package com.calnolor.cnlive3.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleFragmentStatePagerAdapter<T> extends FragmentStatePagerAdapter {

    private ArrayList<T> items = new ArrayList<>();

    /**
     * Copies the list, so later changes to the caller's list don't alter the pages; a null list
     * throws here.
     */
    public SimpleFragmentStatePagerAdapter(FragmentManager fm, List<T> items) {
        super(fm);
        for (T i : items)
            this.items.add(i);
    }

    @Override
    public final Fragment getItem(int position) {
        return createFragment(this.items.get(position));
    }

    public Fragment createFragment(T t) {
        return null;
    }

    /**
     * The item itself names its tab, e.g. "节目单".
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return String.valueOf(items.get(position));
    }

    @Override
    public final int getCount() {
        if (items == null || items.size() <= 0) return 0;
        return items.size();
    }

}
