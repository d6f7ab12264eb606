/*
 * Lists the stored play history from the local database, showing the query's last row first. A tap
 * replays an entry, and an edit mode lets the user check rows and delete them. The activity is the
 * adapter's listener, so the selection count always returns through onUpdateProgress, and the
 * result of a delete through onUpdateFinished. The adapter's editMode flag and selectedIds list
 * are shared between the menu toggle, which writes both, and the select-all and delete buttons,
 * which change selectedIds and then call notifyDataSetChanged. Row taps read the activity's own
 * copy of the flag.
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
import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.dao.History;
import com.calnolor.cnlive3.dao.HistoryDao;
import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.ui.adapter.HistoryAdapter;
import com.calnolor.cnlive3.util.ActivityJumper;
import com.calnolor.cnlive3.util.HttpRequest;
import com.calnolor.cnlive3.util.SystemTools;

import java.util.Collections;
import java.util.List;

public class HistoryActivity extends BackBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, UpdateCompleteButtonListener {
    private ListView listView;
    private TextView emptyView;
    private LinearLayout deleteLayout;
    private Button selectAllButton;
    private Button deleteButton;

    /**
     * Owns the rows, selectedIds, editMode and the dbHelper the delete button uses.
     */
    private HistoryAdapter adapter;
    private GreenDaoHelper dbHelper;
    /**
     * Kept equal to adapter.editMode; when it is true, taps don't play and the delete bar shows.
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
        // Position 0 is this header, which is why onItemClick uses i - 1 for adapter items.
        listView.addHeaderView(headView);
        listView.setOnItemClickListener(this);

        emptyView = (TextView) findViewById(R.id.empty);
        // Loading placeholder until onResume fills the list, or until an empty result swaps in the
        // no-history text.
        emptyView.setText("正在努力的加载节目，请稍等...");
        listView.setEmptyView(emptyView);
        dbHelper = GreenDaoHelper.getInstance(this);
        getSupportActionBar().setTitle("播放记录");
        adapter = new HistoryAdapter(this);
        // Button handlers below call back through adapter.listener, which is this activity.
        adapter.listener = this;
        listView.setAdapter(adapter);
        // Sends probe code 1107 with the record screen's path.
        HttpRequest.sendAppProbe(this,"1107","hdtv/my/record");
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
                // On exit from edit mode, the select-all label is reset before the toggle.
                if (editMode) {
                    selectAllButton.setText("全选");
                }
                // Starting from false, the title shows the cancel label and the delete bar
                // appears; a second tap reverses both.
                editMode = !editMode;
                item.setTitle(editMode ? "取消" : "编辑");
                deleteLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
                adapter.editMode = editMode;
                // Exiting edit mode clears all checks, so the next session starts empty.
                if (!adapter.editMode) {
                    adapter.selectedIds.clear();
                }
                adapter.notifyDataSetChanged();
                return true;
        }
        // Unhandled items, including home, go to BackBaseActivity, which finishes on home.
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
                    // Example: 4 rows, none checked; the delete label shows 4 and the loop adds
                    // all 4 ids.
                    adapter.listener.onUpdateProgress(adapter.getCount());
                    for (int i = 0; i < adapter.getCount(); i++) {
                        History history = (History) adapter.getItem(i);
                        // Skips ids already present, so selectedIds holds no duplicates.
                        if (!adapter.selectedIds.contains(history.getId())) {
                            adapter.selectedIds.add(history.getId());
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
                // Deletion runs only with at least one id checked; otherwise the toast below is
                // shown.
                if (adapter.selectedIds != null && adapter.selectedIds.size() > 0) {
                    HistoryDao historyDao = adapter.dbHelper.getHistoryDao();
                    for (int i = 0; i < adapter.selectedIds.size(); i++) {
                        // Selected ids are row keys, deleted one per call.
                        historyDao.deleteByKey(adapter.selectedIds.get(i));
                    }
                    // Remaining rows are re-read, last row first as onResume shows them.
                    List<History> remaining = historyDao.queryBuilder().list();
                    Collections.reverse(remaining);
                    // True when rows remain; false lets onUpdateFinished end edit mode and show
                    // the no-history text.
                    adapter.listener.onUpdateFinished(remaining != null && remaining.size() > 0);
                    adapter.setData(remaining);
                    // Selection and labels reset after the new rows are set.
                    adapter.selectedIds.clear();
                    adapter.listener.onUpdateProgress(0);
                    adapter.notifyDataSetChanged();
                    // Breaking here means the toast is reached only with an empty selection.
                    break;
                }
                SystemTools.showToast(adapter.context, "您还没有勾选要删除的节目！");
                break;
        }
    }

    @Override
    public final void onUpdateProgress(int num) {
        // num 2 gives a delete label with (2) and a cancel-all label; 0 puts back the plain
        // labels.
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
        // Re-queried on each resume so entries added by playback elsewhere appear; the reverse
        // puts the query's last row first.
        List<History> histories = dbHelper.getHistoryDao().queryBuilder().list();
        Collections.reverse(histories);
        // With no rows, the loading placeholder becomes the no-history message.
        if (histories.size() <= 0) {
            emptyView.setText("您还没有看过节目!");
        }
        adapter.setData(histories);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Nothing happens in edit mode or for the header at position 0.
        if (!editMode) {
            if (i > 0) {
                History history = (History) adapter.getItem(i - 1);
                // The stored id, media id, title and type become the Program handed to the player.
                Program program = new Program(history.getId(), history.getMediaId(), history.getTitle(), history.getType());
                ActivityJumper.startPlayerActivity(this, program);
            }
        }
    }

    @Override
    public final void onUpdateFinished(boolean isAllDel) {
        // False means no rows survived the delete: hide the bar, clear editMode and show the empty
        // message; true changes nothing.
        if (!isAllDel) {
            editMode = false;
            adapter.editMode = false;
            // The menu is built again, so its title is back to the edit label.
            supportInvalidateOptionsMenu();
            deleteLayout.setVisibility(View.GONE);
            emptyView.setText("您还没有看过节目!");
        }
    }
}
