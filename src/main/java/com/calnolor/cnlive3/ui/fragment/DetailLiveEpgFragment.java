/*
 * Shows a live channel's program guide and keeps the program now on air highlighted. It requests
 * the guide through requestTodayEpg, falling back to requestEpgAll on HTTP 404; either answer goes
 * through detailListener into detail and showDetail. updateCurrentItem marks each row as past, on
 * air or upcoming from the time of day. A handler running between onResume and onPause checks
 * every five seconds and reruns it once the next program's start has passed.
 */
package com.calnolor.cnlive3.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.model.TVLiveEPGDetail;
import com.calnolor.cnlive3.model.TVLiveEPGItem;
import com.calnolor.cnlive3.ui.adapter.LiveDetailsListAdapter;
import com.calnolor.cnlive3.util.HttpRequest;
import com.calnolor.cnlive3.util.SystemTools;
import com.calnolor.cnlive3.util.volley.RequestItemListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DetailLiveEpgFragment extends BaseListFragment {

    ListView epgListView;
    private String docId;
    private String mediaId;
    private String title;
    private LiveDetailsListAdapter adapter;
    TVLiveEPGDetail detail;
    private RequestItemListener<TVLiveEPGDetail> detailListener = new RequestItemListener<TVLiveEPGDetail>() {
        @Override
        public final void onResponse(TVLiveEPGDetail response) {
            // Any other response, or none, shows the error with a retry of the primary request.
            if (response != null && response.getErrorCode().equals("0")) {
                detail = response;
                showDetail();
            } else {
                showLoadError(response);
            }
        }

        @Override
        public final void onError(VolleyError error) {
            // Only HTTP 404 triggers the fallback request; other errors show as a failed answer.
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                Log.e("epg error", "epg 404 find!");
                loadData(1);
            } else {
                super.onError(error);
            }
        }
    };
    private RequestItemListener<TVLiveEPGDetail> detailErrorListener = new RequestItemListener<TVLiveEPGDetail>() {
        @Override
        public final void onResponse(TVLiveEPGDetail response) {
            // Handled as the primary request's answer: on failure the retry button goes back to
            // the primary request, method 0.
            detailListener.onResponse(response);
        }
    };
    /**
     * Start, in seconds since midnight, of the first program not yet started; -1 when there is
     * none, which stops the handler from rescanning.
     */
    int currentProgramTime = -1;
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x1002: {
                    // Dropping pending copies before resending keeps a single five-second loop
                    // running.
                    refreshHandler.removeMessages(0x1002);
                    // Rescans only when a next start is known and has passed; a next start of
                    // 00:00:00 gives 0 and is not waited for.
                    if (currentProgramTime > 0 && DetailLiveEpgFragment.currentTimeSeconds() >= currentProgramTime) {
                        int scrollTo = updateCurrentItem();
                        if (epgListView != null) epgListView.setSelection(scrollTo);
                    }
                    sendEmptyMessageDelayed(0x1002, 5000);
                }
            }
        }
    };

    public static Fragment newInstance(String docId, String mediaId, String title) {
        DetailLiveEpgFragment fragment = new DetailLiveEpgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("docId", docId);
        bundle.putString("mediaId", mediaId);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listContainer = inflater.inflate(R.layout.fragment_detail_live_epg, container, false);
        // Binds the base's empty, error and retry views, which showLoading and showErrorMessage use.
        ButterKnife.inject(this, listContainer);
        if (getArguments() != null) {
            docId = getArguments().getString("docId");
            mediaId = getArguments().getString("mediaId");
            title = getArguments().getString("title");
        }

        // The same view the base injection bound as listView; it is set up here because this class
        // does not call initViews.
        epgListView = (ListView) listContainer.findViewById(android.R.id.list);
        epgListView.setFastScrollEnabled(false);
        epgListView.setCacheColorHint(Color.TRANSPARENT);
        epgListView.setDividerHeight(0);
        // With the empty view set, the loading text and retry button appear only while the adapter
        // has no rows.
        epgListView.setEmptyView(listContainer.findViewById(android.R.id.empty));
        epgListView.setAdapter(adapter == null ? adapter = new LiveDetailsListAdapter(docId, mediaId, title) : adapter);
        epgListView.setBackgroundColor(getResources().getColor(android.R.color.white));
        // A kept detail is redisplayed when the view is recreated, instead of being requested
        // again.
        if (detail == null) {
            showLoading();
            loadData(0);
        } else {
            showDetail();
        }
        return listContainer;
    }

    /**
     * Shows a failed guide answer (null when none came) with a retry of the primary request,
     * method 0.
     */
    final void showLoadError(TVLiveEPGDetail response) {
        String errorText = "";
        if (response != null) errorText = response.getErrorMessage();
        // errorText is the server's message, or empty when no answer came; the text SystemTools
        // returns labels the retry button.
        String errorTip = SystemTools.handleError(getActivity(), response, errorText, "节目单数据加载失败");
        showErrorMessage(errorTip, 0);
    }

    final void showDetail() {
        adapter.setItemsCopy(detail.getProgramDetails());
        int scrollTo = updateCurrentItem();
        // Prepares the empty state with a retry of method 0; the list shows it only if the guide
        // had no programs.
        showErrorMessage("暂时没有节目单", 0);
        if (epgListView != null) epgListView.setSelection(scrollTo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause removes this message, so no rescans run while the fragment is paused.
        refreshHandler.sendEmptyMessageDelayed(0x1002, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshHandler.removeMessages(0x1002);
    }

    static int currentTimeSeconds() {
        // Formats the device's current local time and parses it back, giving seconds since local
        // midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String liveTimeString = sdf.format(new Date());
        return parseTimeSeconds(liveTimeString);
    }

    private static int parseTimeSeconds(String time) {
        // Example: "09:30:15" gives 9*3600 + 30*60 + 15 = 34215; input needs three numeric
        // colon-separated fields, or this throws.
        String[] times = time.split(":");
        return Integer.valueOf(times[0]) * 60 * 60 + Integer.valueOf(times[1]) * 60 + Integer.valueOf(times[2]);
    }

    /**
     * Marks rows with setCurrent: 0 for started programs, 1 for the last started one (on air), 2
     * for those not yet started. It returns the on-air index for scrolling. Example: starts 08:00,
     * 09:00, 10:00 at 09:30 are marked 0, 1, 2; it returns 1 and sets currentProgramTime to 36000.
     */
    final int updateCurrentItem() {
        int scrollTo = 0;
        int nowSeconds = currentTimeSeconds();
        if (adapter.getItems() != null && adapter.getItems().size() > 0) {
            boolean before = false;
            for (TVLiveEPGItem item : adapter.getItems()) {
                int itemSeconds = parseTimeSeconds(item.getTime());
                int index = adapter.getItems().indexOf(item);
                if (itemSeconds >= nowSeconds) {//尚未开始
                    // The first not-yet-started row makes the row before it the one on air. With
                    // no earlier row, nothing is marked on air and scrollTo stays 0.
                    if (!before) {
                        //前一项为当前节目
                        if (index - 1 >= 0) {
                            adapter.getItems().get(index - 1).setCurrent(1);
                            scrollTo = index - 1;
                        }
                        item.setCurrent(2);
                        currentProgramTime = parseTimeSeconds(item.getTime());
                        before = true;
                    } else {
                        item.setCurrent(2);
                    }
                } else {//已经开始
                    // When every program has started, the last is on air and currentProgramTime
                    // goes to -1, since no later start remains to wait for.
                    if (!before && index + 1 == adapter.getItems().size()) {
                        //最后一项为当前节目
                        item.setCurrent(1);
                        scrollTo = index;
                        currentProgramTime = -1;
                    } else {
                        item.setCurrent(0);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        return scrollTo;
    }

    @Override
    protected final void loadData(int method) {
        switch (method) {
            case 0:
                // Method 0 asks through requestTodayEpg; a 404 from it leads to method 1,
                // requestEpgAll, whose answer also reaches detailListener.
                HttpRequest.requestTodayEpg(getActivity(), detailListener, mediaId);
                break;
            case 1:
                HttpRequest.requestEpgAll(getActivity(), detailErrorListener, mediaId);
                break;
        }
    }
}
