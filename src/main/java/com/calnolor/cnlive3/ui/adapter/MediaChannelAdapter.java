package com.calnolor.cnlive3.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.calnolor.cnlive3.model.ChannelItem;
import com.calnolor.cnlive3.ui.widget.ChannelItemView;

/**
 * One ChannelItemView per channel; channelId is the page's tag, the path prefix of the programs'
 * pos.
 */
public class MediaChannelAdapter extends SimpleAdapter<ChannelItem> {
    public String channelId;

    public MediaChannelAdapter(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelItemView view = convertView instanceof ChannelItemView
                ? (ChannelItemView) convertView : new ChannelItemView(parent.getContext());
        view.setChannel(getItem(position), channelId);
        return view;
    }
}
