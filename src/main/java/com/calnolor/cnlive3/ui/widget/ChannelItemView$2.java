package com.calnolor.cnlive3.ui.widget;

import android.view.View;
import android.widget.AdapterView;

import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.util.ActivityJumper;

class ChannelItemView$2
        implements AdapterView.OnItemClickListener
{
    final ChannelItemView channelItemView;

    ChannelItemView$2(ChannelItemView paramChannelItemView)
    {
        this.channelItemView = paramChannelItemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Program program = (Program)this.channelItemView.adapter.getItem(position);
        // Programs from the channel titled "专题" get the special path and all others the play path;
        // the title must not be null.
        if (!this.channelItemView.channel.getTitle().equals("专题")) {
            program.setPos(this.channelItemView.pathPrefix + "play/");
        } else {
            program.setPos(this.channelItemView.pathPrefix + "special/");
        }
        ActivityJumper.startPlayerActivity(this.channelItemView.getContext(), program);
    }
}
