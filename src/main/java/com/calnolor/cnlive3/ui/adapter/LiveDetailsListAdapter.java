package com.calnolor.cnlive3.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.dao.LiveAlertDao;
import com.calnolor.cnlive3.model.TVLiveEPGItem;
import com.calnolor.cnlive3.util.SharedPreferencesHelper;

/**
 * A channel's guide rows: past ones grey, the one on now marked, upcoming ones with a reminder
 * checkbox (LiveDetailsListAdapter$1) whose state is kept per slot.
 */
public class LiveDetailsListAdapter extends SimpleAdapter<TVLiveEPGItem> {
    final String docId;
    final String mediaId;
    final String title;
    SharedPreferencesHelper preferences;
    LiveAlertDao alertDao;

    public LiveDetailsListAdapter(String docId, String mediaId, String title) {
        this.docId = docId;
        this.mediaId = mediaId;
        this.title = title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (preferences == null) {
            preferences = new SharedPreferencesHelper(parent.getContext());
            alertDao = GreenDaoHelper.getInstance(parent.getContext()).getLiveAlertDao();
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_epg, parent, false);
        }
        TVLiveEPGItem item = getItem(position);
        int color = item.getCurrent() == 0 ? Color.GRAY : item.getCurrent() == 1 ? Color.RED : Color.BLACK;
        TextView time = (TextView) convertView.findViewById(R.id.epg_time);
        TextView name = (TextView) convertView.findViewById(R.id.epg_name);
        TextView status = (TextView) convertView.findViewById(R.id.epg_status);
        time.setText(item.getTime());
        name.setText(item.getName());
        status.setText(item.getCurrent() == 0 ? "已播" : item.getCurrent() == 1 ? "直播中" : "");
        time.setTextColor(color);
        name.setTextColor(color);
        status.setTextColor(color);
        CheckBox alert = (CheckBox) convertView.findViewById(R.id.epg_alert);
        alert.setVisibility(item.getCurrent() == 2 ? View.VISIBLE : View.GONE);
        alert.setTag(item);
        alert.setChecked(preferences.getBoolean("live_customize_" + mediaId + "_item_" + item.getName() + item.getTime()));
        alert.setOnClickListener(new LiveDetailsListAdapter$1(this));
        return convertView;
    }
}
