/*
 * Base list adapter that keeps its rows in its own ArrayList and serves them by position, with a
 * row's position also used as its id. setItems and setItemsCopy replace the contents and addItems
 * appends. Each of these ends in notifyDataSetChanged, so the attached list redraws.
 */
package com.calnolor.cnlive3.ui.adapter;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SimpleAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<>();
    protected ViewGroup parentGroup;
    private int selectedIndex = 0;

    @Override
    public int getCount() {
        if (items == null || items.size() <= 0) return 0;
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final List<T> getItems() {
        return items;
    }

    /**
     * Copies newItems in order. With arrayClear, the caller's collection is emptied afterwards,
     * and a collection that refuses clear is only logged. The refresh runs even for null or empty
     * input, so setItems(null) leaves an empty, redrawn list.
     */
    public final void addItems(Collection<T> newItems, boolean arrayClear) {
        if (newItems != null && !newItems.isEmpty()) {
            for (T i : newItems) this.items.add(i);
            if (arrayClear) {
                try {
                    newItems.clear();
                } catch (UnsupportedOperationException e) {
                    Log.w(this.getClass().getSimpleName(), "UnsupportedOperationException", e);
                }
            }
        }
        notifyDataSetChanged();
    }

    public final void setItems(Collection<T> newItems) {
        this.items.clear();
        addItems(newItems, true);
    }

    public final void setItemsCopy(Collection<T> newItems) {
        this.items.clear();
        addItems(newItems, false);
    }

    public final ViewGroup attachParent(ViewGroup viewGroup) {
        this.parentGroup = viewGroup;
        return viewGroup;
    }
}
