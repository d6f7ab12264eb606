package com.calnolor.cnlive3.ui.fragment;

import android.util.Log;

import com.android.volley.VolleyError;
import com.calnolor.cnlive3.model.TVLiveEPGDetail;
import com.calnolor.cnlive3.util.volley.RequestItemListener;

class DetailLiveEpgFragment$1 extends RequestItemListener<TVLiveEPGDetail> {
    final DetailLiveEpgFragment fragment;

    DetailLiveEpgFragment$1(DetailLiveEpgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(TVLiveEPGDetail response) {
        // Any other response, or none, shows the error with a retry of the primary request.
        if (response != null && response.getErrorCode().equals("0")) {
            this.fragment.detail = response;
            this.fragment.showDetail();
        } else {
            this.fragment.showLoadError(response);
        }
    }

    @Override
    public final void onError(VolleyError error) {
        // Only HTTP 404 triggers the fallback request; other errors show as a failed answer.
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404) {
            Log.e("epg error", "epg 404 find!");
            this.fragment.loadData(1);
        } else {
            super.onError(error);
        }
    }
}
