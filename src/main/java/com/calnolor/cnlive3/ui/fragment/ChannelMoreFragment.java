package com.calnolor.cnlive3.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.model.ChannelProgramList;
import com.calnolor.cnlive3.ui.adapter.ChannelProgramAdapter;
import com.calnolor.cnlive3.ui.widget.OverScrollListView;
import com.calnolor.cnlive3.util.HttpRequest;
import com.calnolor.cnlive3.util.volley.RequestItemListener;

/**
 * Pages a channel's programmes. cursor 1 means first page, 0 means no more pages.
 */
public class ChannelMoreFragment extends BaseListFragment {

    private String channelId;
    private String channelName;
    private ChannelProgramAdapter programAdapter;
    ChannelProgramList programList;
    /**
     * Declared after programList and before cursor; only the listener fields depend on the
     * fragment reference.
     */
    private OverScrollListView.OnLoadMoreListener loadMoreListener = new ChannelMoreFragment$1(this);
    int cursor = 1;
    private RequestItemListener<ChannelProgramList> listener = new ChannelMoreFragment$2(this);
    private OverScrollListView.OnRefreshListener refreshListener = new ChannelMoreFragment$3(this);

    public static Fragment newInstance(String cid, String channelName) {
        ChannelMoreFragment fragment = new ChannelMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid", cid);
        bundle.putString("name", channelName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected final void initViews() {
        if (getArguments() != null) {
            channelId = getArguments().getString("cid");
            channelName = getArguments().getString("name");
        }
        listView.addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.divider_head_line, this.listView, false));
        listView.setHeaderDividersEnabled(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setEmptyView(emptyView);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLoadMoreListener(this.loadMoreListener);
        // The adapter is kept across view recreation, so data already loaded is reused.
        listView.setAdapter(programAdapter == null ? programAdapter = new ChannelProgramAdapter() : programAdapter);
        listView.setOnItemClickListener(new ChannelMoreFragment$4(this));
        listView.setLoadMoreEnabled(cursor != 0);
        // On view recreation with data already present, the request is skipped.
        if (programList == null) {
            showLoading();
            loadData(1);
        } else {
            showPrograms();
        }
    }

    @Override
    protected final void loadData(int method) {
        // Skipped when detached, since the request needs the activity. Only method 1 is handled.
        if (getActivity() != null) switch (method) {
            case 1:
                HttpRequest.requestProgramList(getActivity(), this.listener, channelId, "new", this.cursor);
                break;
        }
    }

    final void showPrograms() {
        // Any cursor other than 1 appends; 1, set by refresh or first load, replaces the list.
        if (this.cursor != 1) {
            programAdapter.addItems(programList.getPrograms(), false);
        } else {
            programAdapter.setItemsCopy(programList.getPrograms());
        }
        // Must follow the add, since the old cursor decides append or replace. A returned 0
        // disables load-more.
        cursor = programList.getNext_cursor();
        showErrorResource(R.string.load_no_data);
        if (listView != null) {
            listView.setLoadMoreEnabled(cursor != 0);
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }
}
