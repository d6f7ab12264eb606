/*
 * Fragment base with a key-event hook; this version handles no key and returns false.
 */
package com.calnolor.cnlive3.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public abstract class BaseFragment extends Fragment {

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
}
