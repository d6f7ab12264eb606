package com.calnolor.cnlive3.ui.fragment;

import com.calnolor.cnlive3.model.TVLiveEPGDetail;
import com.calnolor.cnlive3.util.volley.RequestItemListener;

class DetailLiveEpgFragment$2 extends RequestItemListener<TVLiveEPGDetail> {
    final DetailLiveEpgFragment fragment;

    DetailLiveEpgFragment$2(DetailLiveEpgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(TVLiveEPGDetail response) {
        // On failure the retry button goes back to the primary request, method 0.
        if (response != null && response.getErrorCode().equals("0")) {
            this.fragment.detail = response;
            this.fragment.showDetail();
        } else {
            this.fragment.showLoadError(response);
        }
    }
}
