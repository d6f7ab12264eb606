package com.calnolor.cnlive3.ui.fragment;

import com.calnolor.cnlive3.ui.widget.OverScrollListView;

class ChannelMoreFragment$1 implements OverScrollListView.OnLoadMoreListener {
    final ChannelMoreFragment fragment;

    ChannelMoreFragment$1(ChannelMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoadMore() {
        fragment.showLoading();
        fragment.loadData(1);
    }
}
