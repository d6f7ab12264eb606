/*
 * Checks the history and favorite screens and the player's favorite button against the app's
 * greenDAO store. Rows are read through adapter getView, so they reflect the adapter's data and
 * need no layout pass. The history test relies on rows listed newest first and on a tap starting
 * the player with the row's id. The edit test walks the selection state: no check, select all,
 * clear all, a single check, delete, leaving edit mode and deleting everything, with the count
 * shown on the delete button. The player test waits for its history record before toggling the
 * favorite.
 */
package com.calnolor.cnlive3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.cnlive3.dao.Favorite;
import com.calnolor.cnlive3.dao.FavoriteDao;
import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.dao.History;
import com.calnolor.cnlive3.ui.FavoriteActivity;
import com.calnolor.cnlive3.ui.HistoryActivity;
import com.calnolor.cnlive3.ui.SimplePlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteHistoryTest {
    private FavoriteDao favorites;

    @Before
    public void setUp() throws Exception {
        AppHost.server();
        AppHost.install();
        // The store is the same one the screens read, so rows inserted through this dao appear
        // when a screen opens.
        favorites = GreenDaoHelper.getInstance(AppHost.app()).getFavoriteDao();
    }

    private static AppCompatActivity open(Class<?> screen) throws Exception {
        return (AppCompatActivity) AppHost.start(new Intent(AppHost.app(), screen)).get();
    }

    private static ListView list(AppCompatActivity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    /**
     * Each call builds a fresh row view from the adapter, so a checkbox's state here comes from
     * the adapter's selection, not from an earlier view.
     */
    private static View row(AppCompatActivity activity, int i) {
        ListView list = list(activity);
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsLastStoredFirstAndATapPlays() throws Exception {
        // d-a is inserted before d-b, so a list that shows the last stored first must put 乙 on
        // top.
        GreenDaoHelper.getInstance(AppHost.app()).getHistoryDao().insert(new History("d-a", "ma", "甲", "", "", "live"));
        GreenDaoHelper.getInstance(AppHost.app()).getHistoryDao().insert(new History("d-b", "mb", "乙", "", "", "live"));
        AppCompatActivity history = open(HistoryActivity.class);
        assertEquals("播放记录", history.getSupportActionBar().getTitle());
        assertEquals("乙", ((TextView) row(history, 0).findViewById(R.id.row_title)).getText().toString());
        // The rows are 乙 then 甲, so position 2 reaching d-a means one header sits ahead of the
        // rows.
        list(history).performItemClick(null, 2, 0);
        Intent player = shadowOf(history).getNextStartedActivity();
        assertEquals(SimplePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("d-a", player.getStringExtra("id"));

        // No favorites were stored, so the favorite screen shows only its empty text.
        assertEquals("您还没有收藏!", text(open(FavoriteActivity.class), R.id.empty));
    }

    @Test
    public void editSelectsCountsAndDeletes() throws Exception {
        favorites.insert(new Favorite("d-a", "ma", "甲", "", "", "live"));
        favorites.insert(new Favorite("d-b", "mb", "乙", "", "", "live"));
        favorites.insert(new Favorite("d-c", "mc", "丙", "", "", "live"));
        AppCompatActivity screen = open(FavoriteActivity.class);
        Button delete = (Button) screen.findViewById(R.id.delete);
        Button selectAll = (Button) screen.findViewById(R.id.select_all);
        // The same menu item is passed each time, so its title shows what the screen set on the
        // last toggle.
        RoboMenuItem edit = new RoboMenuItem(R.id.action_edit);

        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.row_check).getVisibility());
        screen.onOptionsItemSelected(edit);
        assertEquals("取消", edit.getTitle().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_delete_layout).getVisibility());
        // Deleting with nothing checked only shows a toast and removes nothing.
        delete.performClick();
        assertEquals("您还没有勾选要删除的节目！", ShadowToast.getTextOfLatestToast());

        selectAll.performClick();
        // Select all checks all three rows, and the delete label carries the count in brackets. A
        // second press clears every check and drops the count.
        assertEquals("删除(3)", delete.getText().toString());
        assertEquals("全部取消", selectAll.getText().toString());
        assertTrue(((CheckBox) row(screen, 2).findViewById(R.id.row_check)).isChecked());
        selectAll.performClick();
        assertEquals("删除", delete.getText().toString());
        assertFalse(((CheckBox) row(screen, 2).findViewById(R.id.row_check)).isChecked());

        // Row 0 is d-c, the last inserted, which is why deleting the single checked row removes
        // d-c and leaves two.
        row(screen, 0).findViewById(R.id.row_check).performClick();
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        assertEquals(2, favorites.count());
        assertEquals(0, favorites.queryBuilder().where(FavoriteDao.Properties.Id.eq("d-c")).count());

        // A check made before leaving edit mode must be gone when edit mode is entered again.
        row(screen, 0).findViewById(R.id.row_check).performClick();
        screen.onOptionsItemSelected(edit);
        assertEquals("编辑", edit.getTitle().toString());
        screen.onOptionsItemSelected(edit);
        assertFalse("leaving edit mode cleared the checks", ((CheckBox) row(screen, 0).findViewById(R.id.row_check)).isChecked());

        selectAll.performClick();
        delete.performClick();
        assertEquals(0, favorites.count());
        // When the last favorite is deleted, the delete bar is hidden and the empty text replaces
        // the list.
        assertEquals(View.GONE, screen.findViewById(R.id.linear_delete_layout).getVisibility());
        assertEquals("您还没有收藏!", text(screen, R.id.empty));
    }

    @Test
    public void playersControllerAddsAndRemovesTheFavourite() throws Exception {
        FragmentActivity player = (FragmentActivity) AppHost.start(new Intent(AppHost.app(), SimplePlayerActivity.class)
                .putExtra("id", "d-cctv1").putExtra("mediaId", "cctv1").putExtra("title", "综合频道").putExtra("roomId", "")).get();
        Button favorite = (Button) player.findViewById(R.id.controller_favorite);
        // Both must hold. The button shows 收藏 once the program is known, and opening the player
        // stores exactly one history record.
        AppHost.waitFor("the program", () -> "收藏".equals(favorite.getText().toString())
                && GreenDaoHelper.getInstance(AppHost.app()).getHistoryDao().count() == 1);
        favorite.performClick();
        assertEquals(player.getString(R.string.add_favor), ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", favorite.getText().toString());
        // Favorites are keyed by the id extra, so the player's "d-cctv1" loads the stored row with
        // the title it was given.
        Favorite stored = favorites.load("d-cctv1");
        assertEquals("综合频道", stored.getTitle());
        favorite.performClick();
        assertEquals(player.getString(R.string.cancel_favor), ShadowToast.getTextOfLatestToast());
        assertEquals(0, favorites.count());
    }
}
