/*
 * Fills each guide row from its TVLiveEPGItem. A tap on an upcoming row's checkbox writes two
 * records: a boolean preference keyed by media id, programme name and time, which decides how the
 * box is shown, and a LiveAlert row, inserted or deleted. AlarmReceiver.scheduleNextAlarm is then
 * called so the next alarm is worked out again after the change.
 */
package com.calnolor.cnlive3.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.dao.LiveAlert;
import com.calnolor.cnlive3.dao.LiveAlertDao;
import com.calnolor.cnlive3.model.TVLiveEPGItem;
import com.calnolor.cnlive3.util.AlarmReceiver;
import com.calnolor.cnlive3.util.SharedPreferencesHelper;

import java.util.Date;
import java.util.List;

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
        // The helpers are built on the first getView because the constructor gets no Context; both
        // use the parent's context.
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
        // Only current 2 shows the box. The tag lets the shared listener read the row's item at
        // tap time.
        alert.setVisibility(item.getCurrent() == 2 ? View.VISIBLE : View.GONE);
        alert.setTag(item);
        // The key joins name and time with no separator: mediaId m1, name News, time 19:00:00
        // gives live_customize_m1_item_News19:00:00. setChecked does not fire the click listener,
        // so restoring the state writes nothing.
        alert.setChecked(preferences.getBoolean("live_customize_" + mediaId + "_item_" + item.getName() + item.getTime()));
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // The box has already toggled when onClick runs, so this is the new state.
                boolean check = cb.isChecked();
                TVLiveEPGItem item = (TVLiveEPGItem) cb.getTag();

                String pref_key_check = "live_customize_" + mediaId + "_item_" + item.getName() + item.getTime();
                preferences.putBoolean(pref_key_check, check);

                LiveAlert liveAlert;
                Date alertTime;
                List<LiveAlert> liveAlerts;
                if (check) {
                    // alert_time comes from AlarmReceiver.parseAlarmTime on the slot's time, and
                    // the raw time is stored as date.
                    liveAlert = new LiveAlert(null, docId, mediaId, item.getTime(), title, item.getName(), AlarmReceiver.parseAlarmTime(item.getTime()));
                    alertDao.insert(liveAlert);
                } else {
                    alertTime = AlarmReceiver.parseAlarmTime(item.getTime());
                    // Rows are matched by media id, reminder moment and name, with docId left out.
                    // Every match is deleted in one transaction, duplicates included.
                    liveAlerts = alertDao.queryBuilder().where(LiveAlertDao.Properties.MediaId.eq(mediaId)).where(LiveAlertDao.Properties.Alert_time.eq(alertTime)).where(LiveAlertDao.Properties.Name.eq(item.getName())).list();
                    if (liveAlerts.size() > 0) {
                        alertDao.deleteInTx(liveAlerts);
                    }
                }
                AlarmReceiver.scheduleNextAlarm(cb.getContext());
            }
        });
        return convertView;
    }
}
