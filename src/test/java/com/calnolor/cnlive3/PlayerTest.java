/*
 * Robolectric tests of SimplePlayerActivity and its LiveDetailFragment, playing live streams
 * served by the ContentServer stub. setUp installs the app and adds an accelerometer to the shadow
 * SensorManager. serveDetail serves the cctv1 detail JSON with extra members, open starts the
 * player with intent(), and waitReady polls until CNPrepareView hides its loading layout. The
 * tests cover a failed or VIP detail closing the screen and the stream address look-up. They also
 * cover play history and the play probe, redirected look-ups with a retry count, error views and
 * reconnect, and fragment and sensor counts across rebuilds. The rest covers the controller and
 * full screen, swipes for brightness and volume, and the orientation sensor.
 */
package com.calnolor.cnlive3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.exoplayer.player.DemoPlayer;
import com.calnolor.cnlive3.dao.History;
import com.calnolor.cnlive3.dao.HistoryDao;
import com.calnolor.cnlive3.ui.SimplePlayerActivity;
import com.calnolor.cnlive3.ui.fragment.LiveDetailFragment;
import com.calnolor.cnlive3.ui.widget.CNPrepareView;
import com.calnolor.cnlive3.ui.widget.CNTouchView;
import com.calnolor.cnlive3.ui.widget.MediaController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Path on the data host of the detail for cctv1, the channel intent() asks for.
     */
    private static final String DETAIL = "epg/live/cctv1/metainfo.json";
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        AppHost.install();
        // The device's accelerometer, which the player's orientation sensor listens to.
        SensorManager sensors = (SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * extra is spliced after pageUrl as raw JSON, so it must be one or more complete members
     * without a trailing comma; tests use it to add a stream address, a VIP id or the retry flag.
     */
    private static void serveDetail(String extra) throws Exception {
        AppHost.serve("data.portal.example", DETAIL, "{\"errorCode\":\"0\",\"docID\":\"d-cctv1\",\"mediaId\":\"cctv1\","
                + "\"title\":\"综合频道\",\"type\":\"live\",\"pageUrl\":\"http://intertv.portal.example/p/d-cctv1.html\"," + extra + "}");
    }

    private static Intent intent() {
        return new Intent(AppHost.app(), SimplePlayerActivity.class).putExtra("id", "d-cctv1")
                .putExtra("mediaId", "cctv1").putExtra("title", "综合频道").putExtra("roomId", "");
    }

    private FragmentActivity open() throws Exception {
        return (FragmentActivity) AppHost.start(intent()).get();
    }

    private static LiveDetailFragment fragment(FragmentActivity activity) {
        return (LiveDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static MediaController controller(FragmentActivity activity) {
        // The controller is reached two parents above its play button, so this lookup depends on
        // how the layout nests the button.
        return (MediaController) activity.findViewById(R.id.controller_play).getParent().getParent();
    }

    private static void waitReady(FragmentActivity activity) throws Exception {
        CNPrepareView prepare = (CNPrepareView) activity.findViewById(R.id.media_prepare);
        // A GONE loading layout is taken as playback ready; the error cases below leave it
        // VISIBLE.
        AppHost.waitFor("playback ready", () -> prepare.loadingLayout.getVisibility() == View.GONE);
    }

    @Test
    public void failedOrVipDetailToastsAndCloses() throws Exception {
        // A detail with errorCode 404 must end in the load-failure toast and close the screen.
        AppHost.serve("data.portal.example", DETAIL, "{\"errorCode\":\"404\"}");
        FragmentActivity activity = open();
        AppHost.waitFor("the failure", activity::isFinishing);
        assertEquals("加载失败，再踹（try）一下吧。", ShadowToast.getTextOfLatestToast());

        // A valid detail carrying vip_product_id must close the screen with the not-supported
        // toast.
        serveDetail("\"vip_product_id\":\"vip-1\"");
        activity = open();
        AppHost.waitFor("the purchase check", activity::isFinishing);
        assertEquals("暂不支持观看，请下载互动电视客户端。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamHostAddressIsPostedPlayedRecordedAndProbed() throws Exception {
        // History starts with cctv1 first and 24 other rows after it, 25 in all, so playing cctv1
        // must move its row and playing a new channel must evict one.
        HistoryDao history = GreenDaoHelper.getInstance(AppHost.app()).getHistoryDao();
        history.insert(new History("d-cctv1", "cctv1", "综合频道", "", "", "live"));
        for (int i = 0; i < 24; i++) {
            history.insert(new History("d-" + i, "m-" + i, "节目" + i, "", "", "live"));
        }
        FragmentActivity activity = open();
        waitReady(activity);

        // Keeps the last POST the stub saw, which must be the stream look-up for cctv1 with nodeId
        // and client type 03 in its body.
        ContentServer.Received post = null;
        for (ContentServer.Received r : server.requests) {
            if (r.method.equals("POST")) post = r;
        }
        assertEquals("/live/cctv1.m3u8", post.path);
        assertTrue(post.body, post.body.contains("nodeId=NODE_ID_START") && post.body.contains("WD_CLIENT_TYPE=03"));
        // The player then fetches the playlist index under that stream's path, and the controller
        // is showing once playback is ready.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/live/cctv1/index.m3u8")));
        assertTrue(controller(activity).showing);

        List<History> rows = history.queryBuilder().list();
        // The count stays 25, so cctv1's row is moved to the end, not duplicated, and d-0 is now
        // first in the query's order.
        assertEquals(25, rows.size());
        assertEquals("the played program moves last", "d-cctv1", rows.get(24).getId());
        assertEquals("d-0", rows.get(0).getId());

        AppHost.waitFor("play probe", () -> server.probes("play.stats.example").size() == 1);
        assertTrue(server.probes("play.stats.example").get(0).contains("vid=cctv1"));

        activity.finish();
        // This channel's detail has docID d-new and an rtmp address. Its history row is stored
        // under d-new, not under the intent's id d-x.
        AppHost.serve("data.portal.example", "epg/live/newone/metainfo.json", "{\"errorCode\":\"0\",\"docID\":\"d-new\","
                + "\"mediaId\":\"newone\",\"title\":\"新\",\"type\":\"live\",\"MAM_VideoUrl_a\":\"rtmp://x/y\"}");
        FragmentActivity other = (FragmentActivity) AppHost.start(new Intent(AppHost.app(), SimplePlayerActivity.class)
                .putExtra("id", "d-x").putExtra("mediaId", "newone").putExtra("title", "新").putExtra("roomId", "")).get();
        AppHost.waitFor("history row", () -> history.queryBuilder().where(HistoryDao.Properties.Id.eq("d-new")).count() == 1);
        // Adding a 26th channel keeps the count at 25 by dropping d-0, the row that was first.
        assertEquals(25, history.queryBuilder().count());
        assertEquals("the oldest is dropped", 0, history.queryBuilder().where(HistoryDao.Properties.Id.eq("d-0")).count());
        other.finish();
    }

    @Test
    public void ipsLinksResolveThroughTheRedirectWithTheRetryCount() throws Exception {
        // retryFlag with an ips address makes the player look that address up first; the stub is
        // given the playlist URL under ips/cctv1.302.
        serveDetail("\"retryFlag\":true,\"MAM_VideoUrl_a\":\"http://data.portal.example/ips/cctv1?ch=1\"");
        AppHost.serve("data.portal.example", "ips/cctv1.302", "http://media.streamhost.example/live/cctv1/index.m3u8");
        FragmentActivity activity = open();
        waitReady(activity);
        ContentServer.Received lookup = server.requests.stream().filter(r -> r.path.equals("/ips/cctv1")).findFirst().get();
        // The look-up query keeps the link's own ch=1, then adds retry=0 on the first try, the
        // platform, the client type and a timestamp, followed by an encrypt1 value.
        assertTrue(lookup.query, lookup.query.startsWith("ch=1&retry=0&plat=i&clientType=app&timestamp="));
        assertTrue(lookup.query.contains("&encrypt1="));
        MediaController controller = controller(activity);
        // With retryFlag set, the controller shows its retry view once playback is ready.
        assertEquals(View.VISIBLE, controller.retryView.getVisibility());

        // Reconnect asks for the detail again and plays with the retry count one higher.
        controller.retryView.performClick();
        // A look-up carrying retry=1 shows that the reconnect raised the count from 0 to 1.
        AppHost.waitFor("second look-up", () -> server.requests.stream().anyMatch(r -> r.query.contains("retry=1")));
        waitReady(activity);
    }

    @Test
    public void missingEmptyOrDeadPlaylistShowsTheErrorViewAndReconnectRetries() throws Exception {
        // none.m3u8 is not served, so the address look-up fails: the reconnect button shows, the
        // spinner hides and the can't-play toast appears.
        serveDetail("\"MAM_VideoUrl_a\":\"http://media.streamhost.example/live/none.m3u8\"");
        FragmentActivity activity = open();
        CNPrepareView prepare = (CNPrepareView) activity.findViewById(R.id.media_prepare);
        AppHost.waitFor("the error view for an unknown stream address", () -> prepare.reconnectButton.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, prepare.loadingProgress.getVisibility());
        assertTrue(ShadowToast.showedToast("无法播放，再踹（try）一下吧。"));
        // The reply busy is not JSON, and the reconnect must end on the error view again.
        AppHost.serve("media.streamhost.example", "live/none.m3u8", "busy");
        prepare.reconnectButton.performClick();
        AppHost.waitFor("the error view for an address that is no JSON", () -> prepare.reconnectButton.getVisibility() == View.VISIBLE);

        // Valid JSON pointing at a playlist that is not served must also end on the error view.
        AppHost.serve("media.streamhost.example", "live/none.m3u8", "{\"url\":\"http://media.streamhost.example/live/none/index.m3u8\"}");
        prepare.reconnectButton.performClick();
        AppHost.waitFor("the error view for a missing playlist", () -> prepare.reconnectButton.getVisibility() == View.VISIBLE);

        // Two bad playlists: one with no segments at all, and one whose single segment gone.ts is
        // not served. Each must end on the error view while loadingLayout stays visible.
        for (String playlist : new String[]{"#EXTM3U\n#EXT-X-TARGETDURATION:10\n", "#EXTM3U\n#EXTINF:10,\ngone.ts\n"}) {
            AppHost.serve("media.streamhost.example", "live/none/index.m3u8", playlist);
            prepare.reconnectButton.performClick();
            AppHost.waitFor("the error view for " + playlist, () -> prepare.reconnectButton.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, prepare.loadingLayout.getVisibility());
        }
        // The second playlist did get as far as requesting its segment.
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/live/none/gone.ts")));

        // Serving a good address lets the same reconnect button recover to ready playback.
        serveDetail("\"MAM_VideoUrl_a\":\"http://media.streamhost.example/live/cctv1.m3u8\"");
        prepare.reconnectButton.performClick();
        waitReady(activity);
    }

    @Test
    public void aRebuiltRecreatedOrLandscapeStartedDetailKeepsOneSensorOneFragmentAndItsGuide() throws Exception {
        serveDetail("\"MAM_VideoUrl_a\":\"http://media.streamhost.example/live/cctv1.m3u8\"");
        ActivityController<? extends Activity> screen = AppHost.start(intent());
        FragmentActivity activity = (FragmentActivity) screen.get();
        waitReady(activity);
        // The guide tab's list lives inside the viewpager, yet the activity's manager still holds
        // only one fragment, the detail itself.
        AppHost.waitFor("the guide tab", () -> activity.findViewById(R.id.viewpager).findViewById(android.R.id.list) != null);
        assertEquals("the guide tab is the detail's own", 1, activity.getSupportFragmentManager().getFragments().size());

        // Detaching and re-attaching the detail rebuilds its view; an unchanged listener count
        // shows the orientation sensor is not registered a second time.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        int listening = shadowOf(sensors).getListeners().size();
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().detach(fragment(activity)).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(fragment(activity)).commit();
        fragments.executePendingTransactions();
        assertEquals(listening, shadowOf(sensors).getListeners().size());

        // After recreation, the new instance must still hold a single fragment.
        screen.recreate();
        FragmentActivity again = (FragmentActivity) screen.get();
        AppHost.idleFor(500);
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());

        // A fresh detail added while landscape is requested must hide the other area from the
        // start; its back button then returns to portrait instead of finishing.
        again.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        again.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, LiveDetailFragment.newInstance("d-cctv1", "cctv1", "综合频道", "")).commit();
        again.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.GONE, again.findViewById(R.id.other).getVisibility());
        again.findViewById(R.id.controller_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, again.getRequestedOrientation());
        assertFalse(again.isFinishing());
    }

    @Test
    public void controllerPlaysPausesHidesAndGoesFullScreen() throws Exception {
        serveDetail("\"MAM_VideoUrl_a\":\"http://media.streamhost.example/live/cctv1.m3u8\"");
        FragmentActivity activity = open();
        waitReady(activity);
        MediaController controller = controller(activity);
        android.widget.Button play = (android.widget.Button) activity.findViewById(R.id.controller_play);
        // player is a private field of the fragment, read by reflection to reach the ExoPlayer.
        DemoPlayer player = ReflectionHelpers.getField(fragment(activity), "player");
        AppHost.waitFor("playback by itself", () -> player.exoPlayer.getPlayWhenReady());
        // Sleeping 50 ms of real time must advance the playback position, so playback really runs.
        long position = player.exoPlayer.getCurrentPosition();
        Thread.sleep(50);
        assertTrue("the position moves", player.exoPlayer.getCurrentPosition() > position);
        // The play button toggles: after pausing, its label reads 播放 and playWhenReady is false.
        play.performClick();
        assertEquals("播放", play.getText().toString());
        assertFalse(player.exoPlayer.getPlayWhenReady());
        // After 5000 ms idle the controller hides itself.
        AppHost.idleFor(5000);
        assertFalse("hidden after 5 s", controller.showing);

        CNTouchView touch = (CNTouchView) activity.findViewById(R.id.media_touchview);
        long now = SystemClock.uptimeMillis();
        // A down and up at the same point count as a tap on the touch view, which shows the
        // controller again.
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 90, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 90, 0));
        assertTrue("a tap shows it", controller.showing);

        // Full screen requests landscape, hides the other area and sets FLAG_FULLSCREEN. It also
        // sizes the player to the display's shorter side, e.g. 480 on a 480x800 display.
        activity.findViewById(R.id.controller_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.other).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        int minSide = Math.min(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
        assertEquals(minSide, activity.findViewById(R.id.player_layout).getLayoutParams().height);

        // The first back in landscape returns to portrait and shows the other area again; only the
        // second finishes the activity.
        activity.findViewById(R.id.controller_back).performClick();
        assertEquals("back in landscape returns to portrait", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other).getVisibility());
        activity.findViewById(R.id.controller_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipesSetBrightnessAndVolumeAndTheSensorTurnsTheScreen() throws Exception {
        serveDetail("\"MAM_VideoUrl_a\":\"http://media.streamhost.example/live/cctv1.m3u8\"");
        AudioManager audio = (AudioManager) AppHost.app().getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at four fifths of the maximum with integer division, e.g. 15 * 4 / 5 = 12
        // when the maximum is 15.
        int high = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 4 / 5;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, high, 0);
        FragmentActivity activity = open();
        waitReady(activity);
        CNTouchView touch = (CNTouchView) activity.findViewById(R.id.media_touchview);
        int w = touch.getWidth();
        int h = touch.getHeight();
        long now = SystemClock.uptimeMillis();
        // An upward swipe on the left edge, from near the bottom to a third of the height, shows
        // the overlay and sets the window brightness above 0.3.
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, h - 5, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, h / 3, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.operation_volume_brightness).getVisibility());
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, h / 3, 0));
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        assertTrue("brightness " + brightness, brightness > 0.3f && brightness <= 1f);

        // A small upward swipe on the right starts from the loud volume it finds.
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w - 10, h / 2, 0));
        // A 60 px rise must not drop the volume below its start, so the swipe builds on the
        // current volume rather than on a fixed level.
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, w - 10, h / 2 - 60, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, w - 10, h / 2 - 60, 0));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) >= high);
        // A full-height downward swipe on the right, from y 5 to h - 5, takes the volume to 0.
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w - 10, 5, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, w - 10, h - 5, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, w - 10, h - 5, 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        LiveDetailFragment fragment = fragment(activity);
        // A reading of 9.8 on the x axis, with none on y and z, means gravity lies along the
        // device's side, and the listener must turn the screen to landscape.
        fragment.orientationSensor.sensorListener.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setTimestamp(1)
                .setValues(new float[]{9.8f, 0f, 0f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The back key in landscape returns to portrait without closing the player.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }
}
