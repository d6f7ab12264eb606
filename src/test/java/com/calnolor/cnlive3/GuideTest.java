/*
 * Checks the programme guide inside the player and the reminder alarms. Guides are served as
 * local-date JSON files whose items are name and HH:mm:ss start times relative to the real clock,
 * so the past/on-air/upcoming marks depend on wall time. The tests cover the marks and the scroll
 * to the programme on air, the mark moving when the next programme starts, the fallback file and
 * the retry after failures, a reminder checkbox storing and scheduling an alert, and the alarm
 * receiver notifying, removing alerts and scheduling the next one. setUp gives each test fresh
 * server content and the app's alert dao.
 */
package com.calnolor.cnlive3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.dao.LiveAlert;
import com.calnolor.cnlive3.dao.LiveAlertDao;
import com.calnolor.cnlive3.model.TVLiveEPGItem;
import com.calnolor.cnlive3.ui.MainActivity;
import com.calnolor.cnlive3.ui.SimplePlayerActivity;
import com.calnolor.cnlive3.util.AlarmReceiver;
import com.calnolor.cnlive3.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private LiveAlertDao alerts;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.install();
        alerts = GreenDaoHelper.getInstance(AppHost.app()).getLiveAlertDao();
    }

    /**
     * Formats a start time offset from now in local time, for example at(-3600000) is the clock
     * time one hour ago.
     */
    private static String at(long offsetMillis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    /**
     * Takes alternating names and times. guide("早间新闻", "00:00:00") gives
     * {"errorCode":"0","programDetails":[{"name":"早间新闻","time":"00:00:00"}]}. An odd count throws
     * on names[i + 1].
     */
    private static String guide(String... names) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < names.length; i += 2) {
            items.append(i > 0 ? "," : "").append("{\"name\":\"").append(names[i]).append("\",\"time\":\"").append(names[i + 1]).append("\"}");
        }
        return "{\"errorCode\":\"0\",\"programDetails\":[" + items + "]}";
    }

    /**
     * The file is named after today's local date as yyyyMMdd, so it must be served under the same
     * date the app asks for.
     */
    private static String today() {
        return "epg/live/cctv1/" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".json";
    }

    private static FragmentActivity player() throws Exception {
        return (FragmentActivity) AppHost.start(new Intent(AppHost.app(), SimplePlayerActivity.class).putExtra("id", "d-cctv1")
                .putExtra("mediaId", "cctv1").putExtra("title", "综合频道").putExtra("roomId", "")).get();
    }

    private static ListView guideList(FragmentActivity activity) {
        // The list lives inside a ViewPager page and can be null until that page is built, which
        // is why the waits check for null first.
        return (ListView) activity.findViewById(R.id.viewpager).findViewById(android.R.id.list);
    }

    private static TVLiveEPGItem item(ListView list, int i) {
        return (TVLiveEPGItem) list.getItemAtPosition(list.getHeaderViewsCount() + i);
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    @Test
    public void todaysGuideMarksPastNowAndUpcomingOpensOnAirAndTheMarkMoves() throws Exception {
        // Programme i starts at now + 10 s + (i - 13) minutes. 节目11 started 110 s ago, 节目12
        // started 50 s ago and is on air, and 节目13 starts in 10 s, the moment recorded in evening.
        long evening = System.currentTimeMillis() + 10000;
        String[] programmes = new String[40];
        for (int i = 0; i < 20; i++) {
            programmes[2 * i] = "节目" + i;
            programmes[2 * i + 1] = at(10000 + (i - 13) * 60000L);
        }
        AppHost.serve("data.portal.example", today(), guide(programmes));
        FragmentActivity activity = player();
        // Twenty programmes plus at least one extra view (the footer read below) make a count
        // above 20.
        AppHost.waitFor("the guide", () -> guideList(activity) != null && guideList(activity).getAdapter().getCount() > 20);
        ListView list = guideList(activity);
        assertEquals("节目单", ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getPageTitle(0));
        // getCurrent is 0 for a programme that has ended, 1 for the one on air and 2 for one still
        // to come.
        assertEquals(0, item(list, 11).getCurrent());
        assertEquals(1, item(list, 12).getCurrent());
        assertEquals(2, item(list, 13).getCurrent());
        assertEquals("直播中", ((TextView) row(list, 12).findViewById(R.id.epg_status)).getText().toString());
        // Only an upcoming programme offers the reminder checkbox.
        assertEquals(View.VISIBLE, row(list, 13).findViewById(R.id.epg_alert).getVisibility());
        // Opening the guide scrolls so the programme on air is the first visible row.
        AppHost.waitFor("the programme on air on top", () -> list.getItemAtPosition(list.getFirstVisiblePosition()) == item(list, 12));
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("no load more on a guide that doesn't page", View.GONE, footer.getChildAt(0).getVisibility());

        // The marks come from the real clock, so the thread sleeps until a second after 节目13
        // starts. The main looper then runs 5 s so the screen's scheduled work can move the mark.
        Thread.sleep(Math.max(0, evening + 1000 - System.currentTimeMillis()));
        AppHost.idleFor(5000);
        assertEquals("节目13 has started", 1, item(list, 13).getCurrent());
        assertEquals(0, item(list, 12).getCurrent());
        AppHost.waitFor("the new one on top", () -> list.getItemAtPosition(list.getFirstVisiblePosition()) == item(list, 13));
    }

    @Test
    public void missingTodayFallsBackToTheFullGuideAndAFailedOneOffersRetry() throws Exception {
        // Nothing is served, so today's file and any fallback both answer 404 and the failure view
        // shows.
        FragmentActivity activity = player();
        TextView emptyText = (TextView) activity.findViewById(R.id.viewpager).findViewById(R.id.empty_text);
        View retry = activity.findViewById(R.id.viewpager).findViewById(R.id.empty_button);
        AppHost.waitFor("the failure", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.show_connection_fail), emptyText.getText().toString());

        // The fallback is the file named 00000000.json. Serving only it and retrying shows the
        // screen falls back to it when today's file is missing.
        AppHost.serve("data.portal.example", "epg/live/cctv1/00000000.json", guide("全天节目", "00:00:00"));
        retry.performClick();
        AppHost.waitFor("the full guide", () -> guideList(activity).getAdapter().getCount() > 2);
        assertEquals("全天节目", item(guideList(activity), 0).getName());
    }

    @Test
    public void aRefusedOrUnreadableTodaysGuideOffersRetry() throws Exception {
        // A nonzero errorCode counts as a refusal, and its errorMessage becomes the retry button's
        // text.
        AppHost.serve("data.portal.example", today(), "{\"errorCode\":\"500\",\"errorMessage\":\"节目单维护中\"}");
        FragmentActivity activity = player();
        TextView retry = (TextView) activity.findViewById(R.id.viewpager).findViewById(R.id.empty_button);
        AppHost.waitFor("the refusal", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals("节目单维护中", retry.getText().toString());

        // Text that is not JSON must also end in the retry state rather than an empty list.
        AppHost.serve("data.portal.example", today(), "busy");
        retry.performClick();
        AppHost.waitFor("the unreadable guide", () -> retry.getVisibility() == View.VISIBLE);
        AppHost.serve("data.portal.example", today(), guide("早间新闻", "00:00:00"));
        retry.performClick();
        AppHost.waitFor("the guide", () -> guideList(activity).getAdapter().getCount() > 2);
    }

    @Test
    public void reminderCheckboxStoresSchedulesAndRemovesTheAlert() throws Exception {
        // The first programme started an hour ago and the second starts an hour from now, so row 1
        // is the only one with a reminder checkbox.
        String later = at(3600000);
        AppHost.serve("data.portal.example", today(), guide("早间新闻", at(-3600000), "晚间新闻", later));
        FragmentActivity activity = player();
        AppHost.waitFor("the guide", () -> guideList(activity) != null && guideList(activity).getAdapter().getCount() > 2);
        CheckBox check = (CheckBox) row(guideList(activity), 1).findViewById(R.id.epg_alert);
        check.performClick();
        assertEquals(1, alerts.count());
        LiveAlert alert = alerts.queryBuilder().list().get(0);
        assertEquals("晚间新闻", alert.getName());
        // The stored alert time must equal what AlarmReceiver.parseAlarmTime makes of the
        // programme's start, and the scheduled alarm must fire at that same instant.
        assertEquals(AlarmReceiver.parseAlarmTime(later), alert.getAlert_time());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(alert.getAlert_time().getTime(), alarm.getTriggerAtMs());

        // A new player reads the stored alert back, so its checkbox starts checked. Unchecking it
        // removes the alert.
        activity.finish();
        FragmentActivity again = player();
        AppHost.waitFor("the guide", () -> guideList(again) != null && guideList(again).getAdapter().getCount() > 2);
        CheckBox shown = (CheckBox) row(guideList(again), 1).findViewById(R.id.epg_alert);
        assertTrue("checked again when reopened", shown.isChecked());
        shown.performClick();
        assertEquals(0, alerts.count());
    }

    @Test
    public void alarmNotifiesRemovesItsAlertsAndSchedulesTheNext() throws Exception {
        // Two alerts an hour apart, on different channels, let the test see the first removed and
        // the second scheduled.
        Date first = AlarmReceiver.parseAlarmTime("20:00");
        Date second = AlarmReceiver.parseAlarmTime("21:00");
        alerts.insert(new LiveAlert(null, "d-cctv1", "cctv1", "20:00:00", "综合频道", "晚间新闻", first));
        alerts.insert(new LiveAlert(null, "d-cctv2", "cctv2", "21:00:00", "财经频道", "财经夜谈", second));
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(AppHost.app());
        // The checkbox state key joins mediaId, name and start time. For cctv1, 晚间新闻 and 20:00:00
        // it is this string.
        String key = "live_customize_cctv1_item_晚间新闻20:00:00";
        prefs.putBoolean(key, true);

        // The receiver is called directly with the first alert's time, as the alarm would deliver
        // it.
        new AlarmReceiver().onReceive(AppHost.app(), new Intent().putExtra("date", first));
        // Only the alert at that time is removed, so the 21:00 one remains.
        assertEquals(1, alerts.count());
        assertFalse("the checkbox state is cleared", prefs.getBoolean(key));
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("综合频道", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's tap opens the main screen with type live and the channel's mediaId,
        // so the channel can be played from there.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("live", tap.getStringExtra("type"));
        assertEquals("cctv1", tap.getStringExtra("mediaId"));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(next);
        // After the first alert fires, the earliest remaining alert, 21:00, is the next alarm.
        assertEquals(second.getTime(), next.getTriggerAtMs());
    }
}
