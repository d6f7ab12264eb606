/*
 * Looks up a list and its empty-state views in an inflated layout and stores them in
 * BaseListFragment's fields; reset nulls all five so the fragment drops them.
 */
package com.calnolor.cnlive3.ui.fragment;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.ui.widget.OverScrollListView;

public class BaseListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calnolor.cnlive3.ui.fragment.BaseListFragment target, Object source) {
    // The view under android.R.id.list is cast to OverScrollListView, so a layout with a plain
    // ListView there fails here with a ClassCastException; each lookup also fails if its id is
    // absent.
    target.listView = (OverScrollListView) finder.findRequiredView(source, android.R.id.list, "field 'listView'");
    target.emptyView = finder.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyText = (TextView) finder.findRequiredView(source, R.id.empty_text, "field 'empty_text'");
    target.emptyButton = (Button) finder.findRequiredView(source, R.id.empty_button, "field 'empty_button'");
    target.emptyProgress = finder.findRequiredView(source, R.id.empty_progressbar, "field 'empty_progressbar'");
  }

  public static void reset(com.calnolor.cnlive3.ui.fragment.BaseListFragment target) {
    target.listView = null;
    target.emptyView = null;
    target.emptyText = null;
    target.emptyButton = null;
    target.emptyProgress = null;
  }
}
