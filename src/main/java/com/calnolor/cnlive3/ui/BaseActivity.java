/*
 * Base activity that reports sessions to Umeng analytics and to the app's own probe, and offers
 * key events to the container fragment first. A static VideoChinaApp.appReady flag marks an active
 * use period. The first onResume after the flag is cleared records startTime and sends probe 1300.
 * An onStop that leaves no app screen in the foreground clears the flag and sends probe 1311 with
 * the elapsed time.
 */
package com.calnolor.cnlive3.ui;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.application.VideoChinaApp;
import com.calnolor.cnlive3.ui.fragment.BaseFragment;
import com.calnolor.cnlive3.util.HttpRequest;
import com.calnolor.cnlive3.util.SystemTools;

public class BaseActivity extends ActionBarActivity {
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Only the first resume of a use period sends the start probe; moving between screens
        // leaves the flag set.
        if (!VideoChinaApp.appReady) {
            VideoChinaApp.appReady = true;
            VideoChinaApp.startTime = System.currentTimeMillis();
            HttpRequest.sendAppProbe(this, "1300", "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!SystemTools.isAppInForeground(this)) {
            VideoChinaApp.appReady = false;
            // Elapsed milliseconds since startTime: a start at 1000 and a stop at 61000 send
            // "60000".
            HttpRequest.sendAppProbe(this, "1311", String.valueOf(System.currentTimeMillis() - VideoChinaApp.startTime));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With fragments on the back stack, keys skip the fragment hook and take default dispatch.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return super.dispatchKeyEvent(event);
        }

        // Give the fragment in the container the first chance to handle the key.
        int keyCode = event.getKeyCode();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        boolean retVal = false;
        if (fragment != null) {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                retVal = baseFragment.handleKeyEvent(keyCode, event);
            }
        }
        if (!retVal) {
            retVal = super.dispatchKeyEvent(event);
        }
        return retVal;
    }
}
