/*
 * Builds the header and a two-column grid once in the constructor and rebinds them through
 * setChannel when the adapter recycles the view. Both click listeners read the channel and
 * pathPrefix fields at click time, so they act on the latest bound channel and need setChannel to
 * have run first.
 */
package com.calnolor.cnlive3.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.model.ChannelItem;
import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.ui.ChannelMoreActivity;
import com.calnolor.cnlive3.ui.adapter.ChannelProgramAdapter;
import com.calnolor.cnlive3.util.ActivityJumper;

/**
 * A channel row of the channel page: its title, which leads to the channel's full list, over a
 * grid of its programs, each opening the player.
 */
public class ChannelItemView extends LinearLayout {
    /**
     * There is one adapter per view, refilled by setChannel, so a recycled view keeps its grid and
     * only swaps the items.
     */
    ChannelProgramAdapter adapter = new ChannelProgramAdapter();
    ChannelItem channel;
    String pathPrefix;
    private final TextView titleView;

    public ChannelItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_channel_item, this);
        titleView = (TextView) findViewById(R.id.channel_title);
        findViewById(R.id.channel_header).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChannelMoreActivity.class);
                intent.putExtra("cid", channel.getCid());
                intent.putExtra("name", channel.getTitle());
                getContext().startActivity(intent);
            }
        });
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top two
        // bits hold the mode.
        GridView grid = new GridView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // As tall as all its rows, since the page's list does the scrolling.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        grid.setNumColumns(2);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Program program = adapter.getItem(position);
                // pos becomes the prefix plus play/, or special/ for the channel titled 专题; prefix
                // abc/ gives abc/play/. The Program is changed in place before it reaches the
                // player.
                if (!channel.getTitle().equals("专题")) {
                    program.setPos(pathPrefix + "play/");
                } else {
                    program.setPos(pathPrefix + "special/");
                }
                ActivityJumper.startPlayerActivity(getContext(), program);
            }
        });
        addView(grid);
    }

    public void setChannel(ChannelItem channel, String pathPrefix) {
        this.channel = channel;
        this.pathPrefix = pathPrefix;
        titleView.setText(channel.getTitle());
        adapter.setItemsCopy(channel.getPrograms());
    }
}
