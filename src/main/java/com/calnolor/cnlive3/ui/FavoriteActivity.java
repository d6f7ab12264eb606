/*
 * Lists stored favorites from the local database, showing the query's last row first. A tap opens
 * the player, and an edit mode lets the user select rows and delete them. The activity registers
 * itself as the adapter's listener, so the selection count always flows back through
 * onUpdateProgress, and the outcome of a delete through onUpdateFinished. The adapter's editMode
 * flag and selectedIds list are shared state. The menu toggle writes both, row taps read the
 * activity's copy of the flag, and the select-all and delete buttons change selectedIds before
 * calling notifyDataSetChanged to redraw.
 */
package com.calnolor.cnlive3.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.dao.Favorite;
import com.calnolor.cnlive3.dao.FavoriteDao;
import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.ui.adapter.FavoriteAdapter;
import com.calnolor.cnlive3.util.ActivityJumper;
import com.calnolor.cnlive3.util.HttpRequest;
import com.calnolor.cnlive3.util.SystemTools;

import java.util.Collections;
import java.util.List;

public class FavoriteActivity extends BackBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, UpdateCompleteButtonListener {
    private ListView listView;
    private TextView emptyView;
    private LinearLayout deleteLayout;
    private Button selectAllButton;
    private Button deleteButton;

    /**
     * Holds the rows, selectedIds, editMode and its own dbHelper, which the delete button uses.
     */
    private FavoriteAdapter adapter;
    private GreenDaoHelper dbHelper;
    /**
     * Mirrors adapter.editMode; while it is true, row taps don't open the player and the delete
     * bar is visible.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_his);

        deleteLayout = (LinearLayout) findViewById(R.id.linear_delete_layout);
        deleteLayout.setVisibility(View.GONE);
        selectAllButton = (Button) findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);

        View headView = getLayoutInflater().inflate(R.layout.divider_head_line, listView, false);
        listView = (ListView) findViewById(R.id.listview);
        listView.setDivider(null);
        // The header takes list position 0, so onItemClick subtracts one to reach the adapter
        // item.
        listView.addHeaderView(headView);
        listView.setOnItemClickListener(this);

        emptyView = (TextView) findViewById(R.id.empty);
        // Placeholder shown until onResume loads rows; onResume or onUpdateFinished replace it
        // when the table is empty.
        emptyView.setText("正在努力的加载节目，请稍等...");
        listView.setEmptyView(emptyView);
        dbHelper = GreenDaoHelper.getInstance(this);
        getSupportActionBar().setTitle("收藏记录");
        adapter = new FavoriteAdapter(this);
        // The button handlers below also reach this activity through adapter.listener.
        adapter.listener = this;
        listView.setAdapter(adapter);
        // Sends probe code 1107 with this screen's path.
        HttpRequest.sendAppProbe(this,"1107","hdtv/my/collect");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_edit:
                // Leaving edit mode resets the select-all label before the flag flips.
                if (editMode) {
                    selectAllButton.setText("全选");
                }
                // From false, the title becomes the cancel label and the delete bar appears; from
                // true, both revert.
                editMode = !editMode;
                item.setTitle(editMode ? "取消" : "编辑");
                deleteLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
                adapter.editMode = editMode;
                // Leaving edit mode drops every selection, so the next edit session starts with
                // nothing checked.
                if (!adapter.editMode) {
                    adapter.selectedIds.clear();
                }
                adapter.notifyDataSetChanged();
                return true;
        }
        // Other items, including home, reach BackBaseActivity, which finishes the screen on home.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.select_all:
                // Select everything when nothing is selected, otherwise clear the selection.
                boolean isAllCheck = adapter.selectedIds != null && adapter.selectedIds.size() > 0;
                isAllCheck = !isAllCheck;
                if (isAllCheck) {
                    // With 5 rows and none selected, the delete label shows 5 and the loop adds
                    // all 5 ids.
                    adapter.listener.onUpdateProgress(adapter.getCount());
                    for (int i = 0; i < adapter.getCount(); i++) {
                        Favorite favorite = (Favorite) adapter.getItem(i);
                        // The contains check keeps ids in selectedIds unique.
                        if (!adapter.selectedIds.contains(favorite.getId())) {
                            adapter.selectedIds.add(favorite.getId());
                        }
                    }
                } else {
                    adapter.listener.onUpdateProgress(0);
                    adapter.selectedIds.clear();
                }
                adapter.notifyDataSetChanged();
                selectAllButton.setText(isAllCheck ? "全部取消" : "全选");
                break;
            case R.id.delete:
                // Deletion needs at least one selected id; otherwise control reaches the toast
                // below.
                if (adapter.selectedIds != null && adapter.selectedIds.size() > 0) {
                    FavoriteDao favoriteDao = adapter.dbHelper.getFavoriteDao();
                    for (int i = 0; i < adapter.selectedIds.size(); i++) {
                        // Each selected id is used as the row key and deleted one at a time.
                        favoriteDao.deleteByKey(adapter.selectedIds.get(i));
                    }
                    // Re-reads the remaining rows, last row first as onResume shows them.
                    List<Favorite> remaining = favoriteDao.queryBuilder().list();
                    Collections.reverse(remaining);
                    // True when rows remain; false makes onUpdateFinished leave edit mode and show
                    // the no-favorites text.
                    adapter.listener.onUpdateFinished(remaining != null && remaining.size() > 0);
                    adapter.setData(remaining);
                    // Selection and labels reset only after the new data is in place.
                    adapter.selectedIds.clear();
                    adapter.listener.onUpdateProgress(0);
                    adapter.notifyDataSetChanged();
                    // This break skips the toast, which therefore runs only when nothing was
                    // selected.
                    break;
                }
                SystemTools.showToast(adapter.context, "您还没有勾选要删除的节目！");
                break;
        }
    }

    @Override
    public final void onUpdateProgress(int num) {
        // With num 3, the delete label gets (3) appended and select-all switches to cancel-all; 0
        // restores both plain labels.
        if (num > 0) {
            deleteButton.setText("删除(" + num + ")");
            selectAllButton.setText("全部取消");
        } else {
            deleteButton.setText("删除");
            selectAllButton.setText("全选");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so rows saved from other screens appear; reversing puts the
        // query's last row first.
        List<Favorite> favorites = dbHelper.getFavoriteDao().queryBuilder().list();
        Collections.reverse(favorites);
        // An empty table replaces the loading placeholder with the no-favorites message.
        if (favorites.size() <= 0) {
            emptyView.setText("您还没有收藏!");
        }
        adapter.setData(favorites);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps do nothing in edit mode or on the header at position 0.
        if (!editMode) {
            if (i > 0) {
                Favorite favorite = (Favorite) adapter.getItem(i - 1);
                // Builds a Program from the stored id, media id, title and type for the player.
                Program program = new Program(favorite.getId(), favorite.getMediaId(), favorite.getTitle(), favorite.getType());
                ActivityJumper.startPlayerActivity(this, program);
            }
        }
    }

    @Override
    public final void onUpdateFinished(boolean isAllDel) {
        // False means the delete left no rows: hide the bar, clear editMode and show the empty
        // message; otherwise nothing changes.
        if (!isAllDel) {
            editMode = false;
            adapter.editMode = false;
            // The menu is built again, so its title is back to the edit label.
            supportInvalidateOptionsMenu();
            deleteLayout.setVisibility(View.GONE);
            emptyView.setText("您还没有收藏!");
        }
    }
}
