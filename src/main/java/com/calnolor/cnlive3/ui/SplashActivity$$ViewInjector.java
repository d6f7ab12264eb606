/*
 * Fills SplashActivity's logo and text fields from the inflated layout, and clears them on reset.
 * The logo is kept as a plain View, so only the text view is cast.
 */
package com.calnolor.cnlive3.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnolor.cnlive3.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class SplashActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, SplashActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.splash_logo, "field 'mSplashLogo'");
        target.splashLogo = view;
        view = finder.findRequiredView(source, R.id.splash_text, "field 'mTextView'");
        target.splashText = (TextView) view;
    }

    public static void reset(SplashActivity target) {
        target.splashLogo = null;
        target.splashText = null;
    }
}
