package com.calnolor.cnlive3.ui.fragment;

import com.calnolor.cnlive3.ui.widget.OverScrollListView;

/**
 * Pull-to-refresh resets to the first page so the results replace the list.
 */
class ChannelMoreFragment$3 extends OverScrollListView.OnRefreshListener {
    final ChannelMoreFragment fragment;

    ChannelMoreFragment$3(ChannelMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        this.fragment.cursor = 1;
        this.fragment.showLoading();
        this.fragment.loadData(1);
    }
}
