package com.calnolor.cnlive3.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.util.ActivityJumper;
import com.calnolor.cnlive3.util.LogUtils;

class ChannelMoreFragment$4 implements AdapterView.OnItemClickListener {
    final ChannelMoreFragment fragment;

    ChannelMoreFragment$4(ChannelMoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The header row makes positions include the header; the cast fails only on
            // non-Program rows. Out-of-range taps are caught and logged.
            if ((Program) parent.getItemAtPosition(position) != null)
                ActivityJumper.startPlayerActivity(this.fragment.getActivity(), (Program) parent.getItemAtPosition(position));
        } catch (IndexOutOfBoundsException exception) {
            LogUtils.logException(LogUtils.getTag(ChannelMoreFragment.class),
                    "IndexOutOfBoundsException", exception);
        }
    }
}
