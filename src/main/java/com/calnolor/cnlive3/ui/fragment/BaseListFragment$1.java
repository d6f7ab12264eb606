package com.calnolor.cnlive3.ui.fragment;

import android.view.View;

import com.calnolor.cnlive3.R;

/**
 * Retry handler: shows loading, hides the button, and reloads with the stored method code.
 */
class BaseListFragment$1 implements View.OnClickListener {
    final BaseListFragment fragment;
    final int position;

    BaseListFragment$1(BaseListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        fragment.emptyText.setText(R.string.string_loading);
        v.setVisibility(View.GONE);
        fragment.loadData(this.position);
    }
}
