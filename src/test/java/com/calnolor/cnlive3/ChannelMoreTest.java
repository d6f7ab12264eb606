/*
 * Drives the channel "more" screen against pages written into the replacement server's content
 * copy. Each page is a JSON file whose path carries the channel id and page number, and its
 * next_cursor tells the screen whether another page exists. The tests cover the first page under
 * the channel's name with a tap that opens the player, appending pages from the footer until the
 * cursor is 0, pull-to-refresh reloading page 1, and the failure view with its retry. setUp resets
 * the served content and the recorded requests, so a page exists only if the test serves it.
 */
package com.calnolor.cnlive3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.ui.ChannelMoreActivity;
import com.calnolor.cnlive3.ui.SimplePlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelMoreTest {
    /**
     * The query string is part of the file name the server looks up, so each page needs its own
     * exact file.
     */
    private static final String LIST = "intertv/api_v1/programlist.do/";
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // server() copies the content again and clears the recorded requests, so one test's files
        // and request count never reach the next.
        server = AppHost.server();
        AppHost.install();
    }

    /**
     * servePage(1, 2, "一") writes {"docID":"d-一","mediaId":"m-一","title":"一","type":"program"} as
     * page 1 with next_cursor 2. A next of 0 marks the last page.
     */
    private static void servePage(int page, int next, String... titles) throws Exception {
        StringBuilder programs = new StringBuilder();
        for (String title : titles) {
            programs.append(programs.length() > 0 ? "," : "").append("{\"docID\":\"d-").append(title)
                    .append("\",\"mediaId\":\"m-").append(title).append("\",\"title\":\"").append(title).append("\",\"type\":\"program\"}");
        }
        AppHost.serve("intertv.portal.example", LIST + "cid=c-topic&order_by=new&page=" + page + "&from=spzg",
                "{\"errorCode\":\"0\",\"programs\":[" + programs + "],\"next_cursor\":" + next + "}");
    }

    private AppCompatActivity open() throws Exception {
        Intent intent = new Intent(AppHost.app(), ChannelMoreActivity.class).putExtra("cid", "c-topic").putExtra("name", "专题");
        return (AppCompatActivity) AppHost.start(intent).get();
    }

    private static ListView list(AppCompatActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /**
     * Header and footer views are left out so the count matches the programs served.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String title(ListView list, int row) {
        return ((Program) list.getItemAtPosition(list.getHeaderViewsCount() + row)).getTitle();
    }

    @Test
    public void firstPageUnderTheChannelsNameAndUpCloses() throws Exception {
        servePage(1, 0, "春节", "元宵");
        AppCompatActivity activity = open();
        assertEquals("专题", activity.getSupportActionBar().getTitle());
        ListView list = list(activity);
        AppHost.waitFor("first page", () -> rows(list) == 2);
        assertEquals("春节", title(list, 0));

        // The position is shifted past the headers, so this clicks the second program, 元宵, and the
        // player must receive its docID as "id".
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimplePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("d-元宵", player.getStringExtra("id"));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadMoreAppendsPagesUntilTheCursorEndsAndRefreshStartsOver() throws Exception {
        servePage(1, 2, "一", "二");
        servePage(2, 0, "三");
        AppCompatActivity activity = open();
        ListView list = list(activity);
        AppHost.waitFor("first page", () -> rows(list) >= 2);
        // The footer is the adapter's last position; clicking it asks for the next page.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        AppHost.waitFor("second page", () -> rows(list) == 3);
        assertEquals("三", title(list, 2));
        // The request count is noted before a second footer click, so the assertion proves no page
        // 3 was fetched after next_cursor 0.
        int asked = server.requests.size();
        footer.performClick();
        AppHost.idleFor(500);
        assertEquals("no page after cursor 0", asked, server.requests.size());

        // Page 1 is replaced before the pull, so the single new row shows that the list started
        // over instead of appending.
        servePage(1, 0, "新一");
        long now = SystemClock.uptimeMillis();
        // A drag from y=10 down to y=400 in one gesture acts as the pull-down that triggers the
        // refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        AppHost.waitFor("page 1 again", () -> rows(list) == 1);
        assertEquals("新一", title(list, 0));
    }

    @Test
    public void failedAnswerShowsTheErrorAndRetryLoadsAgain() throws Exception {
        // No page is served here, so the first load gets a 404 and the screen shows its failure
        // state.
        AppCompatActivity activity = open();
        Button retry = (Button) activity.findViewById(R.id.empty_button);
        AppHost.waitFor("the failure", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.show_connection_fail),
                ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());
        assertEquals(activity.getString(R.string.load_fail), retry.getText().toString());

        servePage(1, 0, "重来");
        retry.performClick();
        AppHost.waitFor("the page", () -> rows(list(activity)) == 1);
    }
}
