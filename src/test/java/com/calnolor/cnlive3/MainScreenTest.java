/*
 * Robolectric tests of MainActivity and the screens it opens, driven against the ContentServer
 * stub. setUp fetches the server and calls AppHost.install. openMain starts the activity and polls
 * until the channel list's adapter has more than three items. The helpers list, rows and banner
 * ask the adapter for every position with getView, so they find ChannelItemView rows and the
 * BannerView whether or not those are on screen. The tests cover clicks and the extras they put on
 * started intents, pull-to-refresh, rotation and recreation, the action bar and drawer, cache
 * clearing, back to exit, a live deep link and the don't-keep-activities warning.
 */
package com.calnolor.cnlive3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.cnlive3.ui.AboutUsActivity;
import com.calnolor.cnlive3.ui.ChannelMoreActivity;
import com.calnolor.cnlive3.ui.FavoriteActivity;
import com.calnolor.cnlive3.ui.HistoryActivity;
import com.calnolor.cnlive3.ui.MainActivity;
import com.calnolor.cnlive3.ui.SimplePlayerActivity;
import com.calnolor.cnlive3.ui.widget.BannerView;
import com.calnolor.cnlive3.ui.widget.ChannelItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Path of the channel page on the portal host. The pull-to-refresh test serves an error body
     * here after the first load, so only the refresh sees it.
     */
    private static final String PAGE = "intertv/api_v1/appindex/spzg/a.json";
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        AppHost.install();
    }

    private MainActivity openMain(Intent intent) throws Exception {
        MainActivity main = (MainActivity) AppHost.start(intent).get();
        // The adapter holds a header item at position 0 as well as the banner and the channel
        // rows, so a count above three means the page's content has been bound.
        AppHost.waitFor("the channel page", () -> list(main).getAdapter().getCount() > 3);
        return main;
    }

    private MainActivity openMain() throws Exception {
        return openMain(new Intent(AppHost.app(), MainActivity.class));
    }

    private static ListView list(Activity main) {
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static List<ChannelItemView> rows(Activity main) {
        List<ChannelItemView> rows = new ArrayList<>();
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh view for each position, so
            // these rows are new views bound to the data, not the ones on screen; clicks on them
            // still reach the activity.
            View view = list.getAdapter().getView(i, null, list);
            if (view instanceof ChannelItemView) rows.add((ChannelItemView) view);
        }
        return rows;
    }

    private static BannerView banner(Activity main) {
        ListView list = list(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (view instanceof BannerView) return (BannerView) view;
        }
        // Fails the test when no position yields a BannerView.
        throw new AssertionError("no banner");
    }

    @Test
    public void channelPageShowsBannerAndChannelsWithProgramsAndOpensThePlayer() throws Exception {
        MainActivity main = openMain();
        BannerView banner = banner(main);
        assertEquals("综合频道直播", ((TextView) banner.findViewById(R.id.title)).getText().toString());
        // For the served page, the banner's title shows the first slide's text and its viewGroup
        // holds two children.
        assertEquals(2, ((LinearLayout) banner.findViewById(R.id.viewGroup)).getChildCount());

        List<ChannelItemView> rows = rows(main);
        // Exactly two adapter items are channel rows; the first is the live channel titled 直播.
        assertEquals(2, rows.size());
        assertEquals("直播", ((TextView) rows.get(0).findViewById(R.id.channel_title)).getText().toString());

        long now = SystemClock.uptimeMillis();
        // Down at x 10 and up at x 12, only 2 px apart, count as a tap on the banner, which opens
        // the player for d-cctv1 with pos spzg/topic.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 10, 0));
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(SimplePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("d-cctv1", player.getStringExtra("id"));
        assertEquals("spzg/topic", player.getStringExtra("pos"));

        // Child 1 of a row is its programme grid. Items of the second row open the player with pos
        // spzg/special/, and items of the first, live, row open it with spzg/play/.
        GridView topicGrid = (GridView) ((ViewGroup) rows.get(1)).getChildAt(1);
        topicGrid.performItemClick(null, 1, 1);
        player = shadowOf(main).getNextStartedActivity();
        assertEquals("d-t2", player.getStringExtra("id"));
        assertEquals("spzg/special/", player.getStringExtra("pos"));
        GridView liveGrid = (GridView) ((ViewGroup) rows.get(0)).getChildAt(1);
        liveGrid.performItemClick(null, 0, 0);
        assertEquals("spzg/play/", shadowOf(main).getNextStartedActivity().getStringExtra("pos"));

        // The row header opens ChannelMoreActivity for the channel, passing its cid and name.
        rows.get(0).findViewById(R.id.channel_header).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(ChannelMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("c-live", more.getStringExtra("cid"));
        assertEquals("直播", more.getStringExtra("name"));
    }

    /**
     * Drags from y 10 to y 400 in one move over 100 ms and lets go there, far enough to pull the
     * list's refresh header open.
     */
    private static void pull(ListView list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void pullToRefreshAsksTheTimestampVariantAndAFailureClosesTheHeader() throws Exception {
        MainActivity main = openMain();
        // errorCode 1 marks the reply as failed, and its errorMessage is the text the toast must
        // show.
        AppHost.serve("intertv.portal.example", PAGE, "{\"errorCode\":\"1\",\"errorMessage\":\"busy\"}");
        ListView list = list(main);
        pull(list);
        // The header is child 0 of adapter item 0. A height above zero right after release shows
        // it opened, and the failure must shrink it back to zero.
        View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
        assertTrue(header.getLayoutParams().height > 0);
        AppHost.waitFor("the header to close", () -> header.getLayoutParams().height == 0);
        assertEquals("busy", ShadowToast.getTextOfLatestToast());
        ContentServer.Received refresh = server.requests.get(server.requests.size() - 1);
        // matches() tests the whole query, so this needs exactly one digit after ts= followed by
        // from=spzg.
        assertTrue(refresh.query, refresh.query.matches("ts=\\d&from=spzg"));

        // A second pull after the failure must still send a new request, so the failed refresh
        // left the list able to refresh again.
        int before = server.requests.size();
        pull(list);
        AppHost.waitFor("a second refresh", () -> server.requests.size() > before);
    }

    @Test
    public void turningOrRecreatingKeepsTheMainAndChannelScreensAndTheirOnePage() throws Exception {
        ActivityController<? extends Activity> controller = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        MainActivity main = (MainActivity) controller.get();
        AppHost.waitFor("the channel page", () -> list(main).getAdapter().getCount() > 3);
        // Serves page 1 of the live channel's programmes, ordered by new, with one programme and
        // next_cursor 0.
        AppHost.serve("intertv.portal.example", "intertv/api_v1/programlist.do/cid=c-live&order_by=new&page=1&from=spzg",
                "{\"errorCode\":\"0\",\"programs\":[{\"docID\":\"d-1\",\"title\":\"一\"}],\"next_cursor\":0}");
        rows(main).get(0).findViewById(R.id.channel_header).performClick();
        ActivityController<? extends Activity> more = AppHost.follow(main);
        AppHost.waitFor("the channel's programmes", () -> list(more.get()).getItemAtPosition(2) != null);
        // The request count is taken here; comparing it after the rotations shows that neither
        // screen reloads on turning.
        int requests = server.requests.size();

        // With +land, configurationChange keeps the same instance (assertSame), so these
        // activities take the rotation themselves, and each still has exactly one fragment.
        RuntimeEnvironment.setQualifiers("+land");
        for (ActivityController<? extends Activity> screen : List.of(controller, more)) {
            Activity before = screen.get();
            screen.configurationChange();
            AppHost.idleFor(500);
            assertSame(before, screen.get());
            assertEquals(1, ((FragmentActivity) before).getSupportFragmentManager().getFragments().size());
        }
        assertEquals(requests, server.requests.size());

        // recreate does build new instances; a fragment count of one shows the restored fragment
        // is not added a second time.
        for (ActivityController<? extends Activity> screen : List.of(controller, more)) {
            screen.recreate();
            AppHost.idleFor(500);
            assertEquals(1, ((FragmentActivity) screen.get()).getSupportFragmentManager().getFragments().size());
        }
        // The new MainActivity instance must show its channel rows again.
        AppHost.waitFor("the channel page again", () -> !rows(controller.get()).isEmpty());
    }

    @Test
    public void actionBarCentresItsViewTogglesTheDrawerAndOpensFavourites() throws Exception {
        ActivityController<? extends Activity> controller = AppHost.start(new Intent(AppHost.app(), MainActivity.class));
        MainActivity main = (MainActivity) controller.get();
        ActionBar bar = main.getSupportActionBar();
        // Both checks mask the gravity: the custom view's layout gravity must contain CENTER and
        // its text must be vertically centred. DISPLAY_SHOW_CUSTOM must be on for the custom view
        // to show at all.
        assertEquals(Gravity.CENTER, ((ActionBar.LayoutParams) bar.getCustomView().getLayoutParams()).gravity & Gravity.CENTER);
        assertEquals(Gravity.CENTER_VERTICAL, ((TextView) bar.getCustomView()).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The home item toggles the drawer; AppHost.frames is called on the drawer before its
        // state is read.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHost.frames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The drawer that is open before recreation must still be open in the new instance, and
        // the same home item then closes it.
        controller.recreate();
        AppHost.idleFor(500);
        MainActivity again = (MainActivity) controller.get();
        assertTrue(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        again.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppHost.frames(again.findViewById(R.id.drawer_layout));
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        // The favourite action opens FavoriteActivity.
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        assertEquals(FavoriteActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Passes a freshly inflated row as the clicked view, with the position also given as the id.
     */
    private static void clickDrawerRow(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        MainActivity main = openMain();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Six drawer rows: history, favourites, clear cache, a market link, a SENDTO intent and
        // about.
        assertEquals(6, drawer.getAdapter().getCount());

        clickDrawerRow(main, 0);
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickDrawerRow(main, 1);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickDrawerRow(main, 3);
        // Nothing in the test environment resolves the market link, so row 3 must start nothing
        // and must not crash the activity.
        assertNull("no store can open the market link", shadowOf(main).getNextStartedActivity());
        clickDrawerRow(main, 4);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());
        clickDrawerRow(main, 5);
        Intent about = shadowOf(main).getNextStartedActivity();
        // The about intent is actually started, to check its version text and that its home item
        // finishes it.
        AppCompatActivity aboutScreen = (AppCompatActivity) AppHost.start(about).get();
        assertEquals("视频中国 V3.0", ((TextView) aboutScreen.findViewById(R.id.name_version)).getText().toString());
        aboutScreen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(aboutScreen.isFinishing());
    }

    @Test
    public void clearCacheAsksThenEmptiesBothCacheFolders() throws Exception {
        MainActivity main = openMain();
        File inner = new File(main.getCacheDir(), "img/a.bin");
        File outer = new File(main.getExternalCacheDir(), "b.bin");
        // One file sits in a subfolder of the internal cache and one directly in the external
        // cache. The non-short-circuit | makes all three calls run, so every file exists before
        // the click.
        assertTrue(inner.getParentFile().mkdirs() | inner.createNewFile() | outer.createNewFile());
        // Row 2 first asks in a dialog; the file must survive until the positive button is
        // pressed.
        clickDrawerRow(main, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(inner.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the deletion work posted by the button before the checks.
        AppHost.idleFor(0);
        assertFalse(inner.exists());
        // Subfolders are removed along with the files, but the cache root itself must remain.
        assertFalse(inner.getParentFile().exists());
        assertFalse(outer.exists());
        assertTrue(main.getCacheDir().exists());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity main = openMain();
        // The first back press only shows the exit hint; the second, sent straight after, finishes
        // the activity.
        main.onBackPressed();
        assertEquals("再次点击退出.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void liveIntentGoesStraightToThePlayer() throws Exception {
        // An intent with type live and the docId, mediaId and title extras makes MainActivity
        // forward to the player with the same mediaId, while still loading the channel page that
        // openMain waits for.
        Intent intent = new Intent(AppHost.app(), MainActivity.class).putExtra("type", "live")
                .putExtra("docId", "d-cctv1").putExtra("mediaId", "cctv1").putExtra("title", "综合频道");
        MainActivity main = openMain(intent);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(SimplePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("cctv1", player.getStringExtra("mediaId"));
    }

    @Test
    public void dontKeepActivitiesWarnsAndOpensDevelopmentSettings() throws Exception {
        // ALWAYS_FINISH_ACTIVITIES set to 1 is the developer option that destroys activities once
        // they are left; MainActivity must warn in a dialog whose positive button opens the
        // development settings.
        Settings.System.putInt(AppHost.app().getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 1);
        MainActivity main = (MainActivity) AppHost.start(new Intent(AppHost.app(), MainActivity.class)).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(0);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
