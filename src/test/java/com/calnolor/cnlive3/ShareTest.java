/*
 * A Robolectric test that opens the player on a channel and taps the share control, then the
 * share_weibo item in its popup. It checks that the popup closes and that a chooser wraps a send
 * intent carrying the title and a page link built from the id extra. It also checks that a success
 * toast appears and that the content server receives a stats query.
 */
package com.calnolor.cnlive3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;

import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.ui.SimplePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sharingFromThePlayerSendsThePageAndProbesThePlatform() throws Exception {
        ContentServer server = AppHost.server();
        AppHost.install();
        FragmentActivity player = (FragmentActivity) AppHost.start(new Intent(AppHost.app(), SimplePlayerActivity.class)
                .putExtra("id", "d-cctv1").putExtra("mediaId", "cctv1").putExtra("title", "综合频道").putExtra("roomId", "")).get();
        // Sharing starts only once exactly one history row exists, which shows the player has
        // recorded the program.
        AppHost.waitFor("the program", () -> GreenDaoHelper.getInstance(AppHost.app()).getHistoryDao().count() == 1);

        player.findViewById(R.id.controller_share).performClick();
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.share_weibo).performClick();
        // Lets the work queued by the click run before the popup's state is checked.
        AppHost.idleFor(0);
        assertTrue(!popup.isShowing());

        // The started activity is the chooser, and the send intent is nested inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("综合频道", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("http://intertv.portal.example/p/d-cctv1.html"));
        assertEquals(player.getString(R.string.toast_msg_share_success), ShadowToast.getTextOfLatestToast());
        // The stats query arrives later, so it is polled for. A single query must hold both the
        // event id and the uri field.
        AppHost.waitFor("share probe", () -> server.probes("app.stats.example").stream()
                .anyMatch(q -> q.contains("eventid=1304") && q.contains("uri=sinaweibo")));
    }
}
