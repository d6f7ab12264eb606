package com.calnolor.cnlive3.ui.fragment;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.model.ChannelProgramList;
import com.calnolor.cnlive3.util.SystemTools;
import com.calnolor.cnlive3.util.volley.RequestItemListener;

class ChannelMoreFragment$2 extends RequestItemListener<ChannelProgramList> {
    final ChannelMoreFragment fragment;

    ChannelMoreFragment$2(ChannelMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(ChannelProgramList response) {
        // Only errorCode "0" counts as success. A null code throws here.
        if (response != null && response.getErrorCode().equals("0")) {
            this.fragment.programList = response;
            this.fragment.showPrograms();
        } else {
            // The error text result is unused; the list shows a generic failure.
            SystemTools.getErrorText(this.fragment.getActivity(), response);
            this.fragment.showErrorResource(R.string.load_fail);
        }
    }
}
