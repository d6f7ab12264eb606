package com.calnolor.cnlive3.ui.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.calnolor.cnlive3.dao.LiveAlert;
import com.calnolor.cnlive3.dao.LiveAlertDao;
import com.calnolor.cnlive3.model.TVLiveEPGItem;
import com.calnolor.cnlive3.util.AlarmReceiver;

import java.util.Date;
import java.util.List;

/**
 * Toggles a schedule reminder for one programme row. The CheckBox tag must hold that row's
 * TVLiveEPGItem.
 */
class LiveDetailsListAdapter$1 implements View.OnClickListener {

    final LiveDetailsListAdapter adapter;

    LiveDetailsListAdapter$1(LiveDetailsListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        CheckBox cb = (CheckBox) v;
        boolean check = cb.isChecked();
        TVLiveEPGItem item = (TVLiveEPGItem) cb.getTag();

        // The key joins mediaId, name and time with no separator, so each channel and programme
        // slot keeps its own checked state.
        String pref_key_check = "live_customize_" + this.adapter.mediaId + "_item_" + item.getName() + item.getTime();
        this.adapter.preferences.putBoolean(pref_key_check, check);

        LiveAlert liveAlert;
        Date alertTime;
        List<LiveAlert> liveAlerts;
        if (check) {
            // The id passed is null so the DAO assigns one; a second check of the same row inserts
            // a second alert.
            liveAlert = new LiveAlert(null, this.adapter.docId, this.adapter.mediaId, item.getTime(), this.adapter.title, item.getName(), AlarmReceiver.parseAlarmTime(item.getTime()));
            this.adapter.alertDao.insert(liveAlert);
        } else {
            alertTime = AlarmReceiver.parseAlarmTime(item.getTime());
            // Unchecking matches on media id, alarm time and name, so every duplicate inserted for
            // the slot is removed together.
            liveAlerts = this.adapter.alertDao.queryBuilder().where(LiveAlertDao.Properties.MediaId.eq(this.adapter.mediaId)).where(LiveAlertDao.Properties.Alert_time.eq(alertTime)).where(LiveAlertDao.Properties.Name.eq(item.getName())).list();
            if (liveAlerts.size() > 0) {
                this.adapter.alertDao.deleteInTx(liveAlerts);
            }
        }
        // Runs after both the insert and the delete so the next pending alarm always reflects the
        // table.
        AlarmReceiver.scheduleNextAlarm(cb.getContext());
    }

}
