/*
 * Shows one channel's page: a banner header, a spacer header, then a list of only those channels
 * that have programs, with an empty view for loading, no data and errors. onCreateView injects the
 * views, adds both headers, then either requests the page or shows the page already cached in
 * channelPage. The request listener stores a successful page and calls showChannels; anything else
 * goes to showError, whose button starts a new request. Pull to refresh uses the timestamped
 * request.
 */
package com.calnolor.cnlive3.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.model.ChannelItem;
import com.calnolor.cnlive3.model.ChannelPage;
import com.calnolor.cnlive3.ui.adapter.MediaChannelAdapter;
import com.calnolor.cnlive3.ui.widget.BannerView;
import com.calnolor.cnlive3.ui.widget.OverScrollListView;
import com.calnolor.cnlive3.util.HttpRequest;
import com.calnolor.cnlive3.util.SystemTools;
import com.calnolor.cnlive3.util.volley.RequestItemListener;

import java.util.ArrayList;
import java.util.Collection;

public class MediaChannelFragment extends BaseFragment {

    /**
     * These fields are package-private because the generated injector assigns them directly.
     */
    OverScrollListView listView;

    View emptyView;
    TextView emptyText;
    Button emptyButton;
    View emptyProgress;

    private String channelId;
    /**
     * Kept across view recreation; when it is non-null, onCreateView shows it without a new
     * request.
     */
    ChannelPage channelPage;

    private BannerView bannerView;
    private MediaChannelAdapter adapter;

    public MediaChannelFragment() {
    }

    public static MediaChannelFragment newInstance(String id) {
        MediaChannelFragment fragment = new MediaChannelFragment();
        // channelId is also kept in the arguments, so a fragment recreated from saved state has it.
        fragment.channelId = id;
        Bundle args = new Bundle();
        args.putString("channelId", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.inject(this, root);
        // The argument overrides the field set in newInstance, so a recreated fragment gets its
        // channel back.
        if (getArguments() != null) channelId = getArguments().getString("channelId");

        listView.setFastScrollEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setLoadMoreEnabled(false);

        // The banner is created once and reused when the view is rebuilt.
        if (getActivity() != null && bannerView == null) {
            bannerView = new BannerView(getActivity(), channelId);
        }
        listView.addHeaderView(bannerView);

        View header = new View(getActivity());
        // A full-width spacer 6 dp tall, added after the banner so it sits between the banner and
        // the channels.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemTools.dipToPx(getActivity(), 6));
        header.setLayoutParams(params);

        listView.addHeaderView(header);

        listView.setEmptyView(emptyView);
        listView.setOnRefreshListener(refreshListener);

        // The adapter is created once with the channel id and reused on later views.
        listView.setAdapter(this.adapter == null ? (this.adapter = new MediaChannelAdapter(this.channelId)) : this.adapter);

        if (channelPage == null) {
            showLoading();
            loadData(1);// 请求接口获取频道集合
        } else {
            showChannels();
        }

        return root;
    }

    // 1: 首次加载，2: 下拉刷新
    protected final void loadData(int type) {
        if (getActivity() == null) {
            return;
        }
        // Any type other than 1 or 2 sends no request; a detached fragment returns before this.
        switch (type) {
            case 1:
                HttpRequest.requestChannelPage(getActivity(), requestListener, this.channelId);
                break;
            case 2:
                HttpRequest.requestChannelPageWithTimestamp(getActivity(), requestListener, this.channelId);
                break;
            default:
        }
    }


    private OverScrollListView.OnRefreshListener refreshListener = new OverScrollListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Shows the loading text in the empty view while the refresh request runs.
            showLoading();
            loadData(2);
        }
    };

    private RequestItemListener<ChannelPage> requestListener = new RequestItemListener<ChannelPage>() {
        @Override
        public void onItem(ChannelPage item) {
            // Only an error code of exactly "0" counts as success: "0" stores and shows the page,
            // while "1" or a null item goes to the error path.
            if (item != null && item.getErrorCode().equals("0")) {
                channelPage = item;
                showChannels();
            } else {
                SystemTools.getErrorText(getActivity(), item);
                showError(R.string.load_fail);
            }
        }
    };

    final void showChannels() {
        // Needs a non-null channelPage and bannerView; both callers reach here only after
        // channelPage is set.
        bannerView.setData(channelPage.getBanner());
        Collection<ChannelItem> channels = channelPage.getChannels();
        if (channels != null) {
            // The adapter's channel id is refreshed in case this fragment's id came from the
            // arguments.
            adapter.channelId = this.channelId;
            // 只显示有节目的频道
            Collection<ChannelItem> withPrograms = new ArrayList<>();
            for (ChannelItem item : channels) {
                // Channels with an empty program list are dropped: with 2, 0 and 5 programs, two
                // channels are shown.
                if (item.getPrograms().size() > 0) {
                    withPrograms.add(item);
                }
            }
            // If the page has no channel collection, the adapter keeps its earlier items.
            adapter.setItems(withPrograms);
        }
        // Always runs, so the empty view's button text is set even after a successful load and is
        // seen only when the list is empty; the load worked, so no connection failure is shown.
        showError(R.string.load_no_data);
        if (emptyText != null) emptyText.setText("");
        if (listView != null) {
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }

    /**
     * Shows the spinner and the loading text and hides the retry button, matching what the retry
     * click does itself.
     */
    protected final void showLoading() {
        if (emptyProgress != null)
            emptyProgress.setVisibility(View.VISIBLE);
        if (emptyText != null)
            emptyText.setText(R.string.string_loading);
        if (emptyButton != null)
            emptyButton.setVisibility(View.GONE);
    }


    protected final void showError(int text) {
        if (getActivity() == null) {
            return;
        }
        final String message = getString(text);
        // Fixed at 1, so the retry button always uses the first-load request, even after a failed
        // refresh.
        final int requestType = 1;
        if (getActivity() != null) {
            // Ends the list's refresh and load more, so a failed refresh closes its header.
            if (listView != null && listView instanceof OverScrollListView) {
                OverScrollListView mOverScrollListView = (OverScrollListView) listView;
                mOverScrollListView.stopRefresh();
                mOverScrollListView.stopLoadMore();

            }

            if (emptyText != null) {
                // The empty text always shows the connection failure; the text passed in goes on
                // the button.
                emptyText.setText(getString(R.string.show_connection_fail));
            }

            if (emptyButton != null) {
                emptyButton.setText(message);
                emptyButton.setVisibility(View.VISIBLE);
                // Each call sets a new click listener, replacing the earlier one.
                emptyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking shows the loading text, hides the button and requests the page
                        // again.
                        emptyText.setText(R.string.string_loading);
                        v.setVisibility(View.GONE);
                        loadData(requestType);
                    }
                });
            }
        }
    }

}
