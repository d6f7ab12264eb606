/*
 * Lists a channel's programs a page at a time, with pull-to-refresh and load-more. Both gestures
 * and the first load call loadData(1), which requests the page at cursor. The listener keeps the
 * answer in programList, and showPrograms replaces or appends rows depending on cursor, then moves
 * cursor to the server's next one. Tapping a row passes its Program to
 * ActivityJumper.startPlayerActivity.
 */
package com.calnolor.cnlive3.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.model.ChannelProgramList;
import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.ui.adapter.ChannelProgramAdapter;
import com.calnolor.cnlive3.ui.widget.OverScrollListView;
import com.calnolor.cnlive3.util.ActivityJumper;
import com.calnolor.cnlive3.util.HttpRequest;
import com.calnolor.cnlive3.util.LogUtils;
import com.calnolor.cnlive3.util.SystemTools;
import com.calnolor.cnlive3.util.volley.RequestItemListener;

public class ChannelMoreFragment extends BaseListFragment {

    private String channelId;
    private String channelName;
    private ChannelProgramAdapter programAdapter;
    ChannelProgramList programList;
    private OverScrollListView.OnLoadMoreListener loadMoreListener = new OverScrollListView.OnLoadMoreListener() {
        @Override
        public final void onLoadMore() {
            showLoading();
            loadData(1);
        }
    };
    /**
     * Paging cursor: 1 requests the first page and makes showPrograms replace rows; 0 as a next
     * cursor means no more pages and disables load more.
     */
    int cursor = 1;
    private RequestItemListener<ChannelProgramList> listener = new RequestItemListener<ChannelProgramList>() {
        @Override
        public final void onResponse(ChannelProgramList response) {
            // Only error code "0" counts as success; otherwise the failure is shown with a retry
            // of method 1.
            if (response != null && response.getErrorCode().equals("0")) {
                programList = response;
                showPrograms();
            } else {
                SystemTools.getErrorText(getActivity(), response);
                showErrorResource(R.string.load_fail);
            }
        }
    };
    private OverScrollListView.OnRefreshListener refreshListener = new OverScrollListView.OnRefreshListener() {
        @Override
        public final void onRefresh() {
            // Resetting to 1 makes the next answer replace the rows rather than append to them.
            cursor = 1;
            showLoading();
            loadData(1);
        }
    };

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
        // Arguments come from newInstance; without them channelId stays null.
        if (getArguments() != null) {
            channelId = getArguments().getString("cid");
            channelName = getArguments().getString("name");
        }
        // Added before setAdapter, which older ListView versions require. The header also shifts
        // positions by one, so clicks read rows through getItemAtPosition.
        listView.addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.divider_head_line, this.listView, false));
        listView.setHeaderDividersEnabled(false);
        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setEmptyView(emptyView);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLoadMoreListener(this.loadMoreListener);
        listView.setAdapter(programAdapter == null ? programAdapter = new ChannelProgramAdapter() : programAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A tap on the header gives a null item and is ignored; an out-of-range
                    // position is logged instead of crashing.
                    if ((Program) parent.getItemAtPosition(position) != null)
                        ActivityJumper.startPlayerActivity(getActivity(), (Program) parent.getItemAtPosition(position));
                } catch (IndexOutOfBoundsException exception) {
                    LogUtils.logException(LogUtils.getTag(ChannelMoreFragment.class),
                            "IndexOutOfBoundsException", exception);
                }
            }
        });
        listView.setLoadMoreEnabled(cursor != 0);
        // A recreated view reuses the kept adapter and programList instead of reloading.
        if (programList == null) {
            showLoading();
            loadData(1);
        } else {
            showPrograms();
        }
    }

    @Override
    protected final void loadData(int method) {
        // Only method 1 exists, and nothing is requested once the fragment has left its activity.
        if (getActivity() != null) switch (method) {
            case 1:
                HttpRequest.requestProgramList(getActivity(), this.listener, channelId, "new", this.cursor);
                break;
        }
    }

    final void showPrograms() {
        // Example: the first page (cursor 1) replaces the rows. If it returns next cursor 21, load
        // more requests 21 and its rows are appended. A next cursor of 0 then turns load more off.
        if (this.cursor != 1) {
            programAdapter.addItems(programList.getPrograms(), false);
        } else {
            programAdapter.setItemsCopy(programList.getPrograms());
        }
        cursor = programList.getNext_cursor();
        showErrorResource(R.string.load_no_data);
        if (listView != null) {
            listView.setLoadMoreEnabled(cursor != 0);
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }
}
