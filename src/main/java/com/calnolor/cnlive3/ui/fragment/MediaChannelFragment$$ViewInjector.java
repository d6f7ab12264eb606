/*
 * Binds and clears MediaChannelFragment's five view fields for ButterKnife: inject looks each one
 * up by id in the given source and casts it, and reset sets all five back to null.
 */
package com.calnolor.cnlive3.ui.fragment;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.ui.widget.OverScrollListView;

public class MediaChannelFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final MediaChannelFragment target, Object source) {
        // findRequiredView fails when the id is missing from the layout; the string names the
        // field in that error.
        target.listView = (OverScrollListView) finder.findRequiredView(source, android.R.id.list, "field 'listView'");
        target.emptyView = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        target.emptyText = (TextView) finder.findRequiredView(source, R.id.empty_text, "field 'empty_text'");
        target.emptyButton = (Button) finder.findRequiredView(source, R.id.empty_button, "field 'empty_button'");
        target.emptyProgress = finder.findRequiredView(source, R.id.empty_progressbar, "field 'empty_progressbar'");
    }

    /**
     * Drops the fragment's references to the views so they are not held after the view is gone.
     */
    public static void reset(MediaChannelFragment target) {
        target.listView = null;
        target.emptyView = null;
        target.emptyText = null;
        target.emptyButton = null;
        target.emptyProgress = null;
    }
}
