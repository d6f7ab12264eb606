/*
 * Fills MainActivity's drawer fields from the inflated layout, and clears them again. inject looks
 * up each required view by id in source and casts it to the field's type; the quoted string names
 * the field in the error raised when a view is missing.
 */
package com.calnolor.cnlive3.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.calnolor.cnlive3.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class MainActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, MainActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
        target.drawerLayout = (DrawerLayout) view;
        view = finder.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList'");
        target.drawerList = (ListView) view;
    }

    /**
     * Sets both view fields back to null so the activity stops holding those views.
     */
    public static void reset(MainActivity target) {
        target.drawerLayout = null;
        target.drawerList = null;
    }
}
