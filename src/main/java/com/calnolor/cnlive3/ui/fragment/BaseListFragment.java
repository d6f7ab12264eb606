/*
 * Base list fragment with a shared empty state: the empty view shows a spinner and loading text
 * while data loads, or a failure text and a retry button that calls loadData again. Subclasses set
 * up the list in initViews and fetch in loadData, keyed by an int method they define.
 */
package com.calnolor.cnlive3.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.ui.widget.OverScrollListView;

public abstract class BaseListFragment extends Fragment {

    /**
     * Package-private so the view injector in this package can fill them.
     */
    OverScrollListView listView;
    View emptyView;
    TextView emptyText;
    Button emptyButton;
    View emptyProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listContainer = inflater.inflate(R.layout.fragment_list, container, false);
        // Must bind before initViews, since subclasses use these fields there.
        ButterKnife.inject(this, listContainer);
        initViews();
        return listContainer;
    }

    protected void initViews() {
    }

    protected void loadData(int method) {
    }

    protected final void showLoading() {
        if (emptyProgress != null) emptyProgress.setVisibility(View.VISIBLE);
        if (emptyText != null) emptyText.setText(R.string.string_loading);
        if (emptyButton != null) emptyButton.setVisibility(View.GONE);
    }

    protected final void showErrorResource(int txtId) {
        // Always retries with method 1; getString needs an attached activity, hence the check.
        if (getActivity() != null) showErrorMessage(getString(txtId), 1);
    }

    protected final void showErrorMessage(String message, final int method) {
        if (getActivity() != null) {
            if (listView != null) {
                listView.stopRefresh();
                listView.stopLoadMore();
            }
            // emptyText always gets the fixed connection-failure text; the caller's message
            // becomes the button label.
            if (emptyText != null) emptyText.setText(getString(R.string.show_connection_fail));
            if (emptyButton != null) {
                emptyButton.setText(message);
                emptyButton.setVisibility(View.VISIBLE);
                emptyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        emptyText.setText(R.string.string_loading);
                        v.setVisibility(View.GONE);
                        loadData(method);
                    }
                });
            }
        }
    }
}
