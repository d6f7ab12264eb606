/*
 * Main screen: it hosts a channel fragment, a navigation drawer and an options menu, and can jump
 * straight to the player. onCreate sets things up in order: content view, view injection, a
 * centred custom action bar, the drawer toggle, the fragment (only on a fresh start), the drawer
 * adapter and click handler, and last the optional live launch from the intent. The toggle built
 * there is synced in onPostCreate and sees each menu item first. Leaving takes two back presses
 * within 2000 ms, tracked in a static timestamp.
 */
package com.calnolor.cnlive3.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.ui.adapter.DrawerListAdapter;
import com.calnolor.cnlive3.ui.fragment.MediaChannelFragment;
import com.calnolor.cnlive3.util.ActivityJumper;
import com.calnolor.cnlive3.util.DataCleanManager;
import com.calnolor.cnlive3.util.DeviceUtils;

public class MainActivity extends BaseActivity {

    /**
     * Package-visible so the view injector in this package can assign them; they stay null until
     * ButterKnife.inject runs in onCreate.
     */
    DrawerLayout drawerLayout;
    ListView drawerList;

    private CharSequence title;
    /**
     * Built in onCreate and used again in onPostCreate and onOptionsItemSelected, so those
     * callbacks rely on onCreate having run first.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        /** 检测更新 */
        UmengUpdateAgent.update(this);
        DeviceUtils.warnIfDontKeepActivities(this);
        // Must follow setContentView, because the views are looked up in the layout it inflated,
        // and must precede every use of drawerLayout and drawerList below.
        ButterKnife.inject(this);

        /** 启用自定义ActionBar */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //设置ActionBar布局
        View view = getLayoutInflater().inflate(R.layout.main_actionbar, null);
        // Setting the view once with WRAP_CONTENT width gives it ActionBar.LayoutParams, which the
        // next line reads back and casts; the view is then set again with the adjusted gravity.
        getSupportActionBar().setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
        ActionBar.LayoutParams layoutParams = (ActionBar.LayoutParams) view.getLayoutParams();
        // Only the horizontal part of the custom bar view's gravity changes; vertical bits are kept.
        layoutParams.gravity = (layoutParams.gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
        getSupportActionBar().setCustomView(view, layoutParams);
        title = getTitle();
        /** 设置 drawerToggle */
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public final void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();

            }

            @Override
            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };


        ActionBarDrawerToggle drawerToggle = this.drawerToggle;
        // Shows the drawer indicator on the home button.
        drawerToggle.setDrawerIndicatorEnabled(true);
        DrawerLayout drawerLayout = this.drawerLayout;
        // The toggle receives the drawer's slide, open and close events, which drive the indicator
        // and the callbacks above.
        drawerLayout.setDrawerListener(drawerToggle);


        // Fixed argument handed to the channel fragment; it is the only input that fragment gets
        // here.
        String tagCode = "spzg/";

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            MediaChannelFragment fragment = MediaChannelFragment.newInstance(tagCode);

            getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
        }

        /** 一键反馈功能初始化 */
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();

        /** 设置 drawer */
        drawerList.setAdapter(new DrawerListAdapter(this));
        drawerList.setBackgroundColor(getResources().getColor(R.color.drawer_background_color));
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        /** 如果 Intent 带有直播类型, 直接进入播放页 */
        Intent intent = getIntent();
        // Only a "type" extra equal to "live" starts the player; a missing extra or any other
        // value leaves the user on this screen. Example: type "live" with docId, mediaId and title
        // extras builds Program(docId, mediaId, title, "live"); a missing extra reaches Program as
        // null. The player opens on top of this activity, so back returns here.
        if (intent.hasExtra("type")) {
            String type = intent.getStringExtra("type");
            if ("live".equals(type)) {
                //普通直播
                String docId = getIntent().getStringExtra("docId");
                String mediaId = getIntent().getStringExtra("mediaId");
                // Local variable that shadows the title field; the field is left unchanged.
                String title = getIntent().getStringExtra("title");
                Program program = new Program(docId, mediaId, title, type);
                ActivityJumper.startPlayerActivity(this, program);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        ActionBarDrawerToggle drawerToggle = this.drawerToggle;
        // Home opens or closes the drawer while the drawer indicator is on; any other item falls
        // through to the menu switch.
        result = drawerToggle.onOptionsItemSelected(item);
        // The toggle returns true only for the home button while the indicator is on, after
        // opening or closing the drawer.
        if (result)
            return true;

        switch (item.getItemId()) {

            // Opens the same screen as drawer row 1.
            case R.id.action_favorite:
                // 启动我的收藏Activity
                Intent favoriteIntent = new Intent(this, FavoriteActivity.class);
                startActivity(favoriteIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        ActionBarDrawerToggle drawerToggle = this.drawerToggle;


        // Matches the indicator to a drawer restored open or closed after recreation.
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returns the superclass result, which decides whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Maps drawer rows 0 to 5 to history, favourites, cache clearing, rating, feedback and about.
     * Any other position runs no case but is still highlighted and closes the drawer.
     */
    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            switch (position) {

                // 观看历史
                case 0:

                    Intent historyIntent = new Intent(MainActivity.this, HistoryActivity.class);
                    startActivity(historyIntent);
                    break;

                // 我的收藏
                case 1:
                    Intent favoriteIntent = new Intent(MainActivity.this, FavoriteActivity.class);
                    startActivity(favoriteIntent);
                    break;

                // 清除缓存
                case 2:

                    // Cache folders are cleaned only after the positive button is pressed; the
                    // negative button has no listener and just dismisses the dialog.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                    dialog.setTitle("提示").setMessage("是否要清除缓存？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DataCleanManager.cleanDirectory(MainActivity.this.getCacheDir());
                                    // 清除外部缓存
                                    DataCleanManager.cleanDirectory(MainActivity.this.getExternalCacheDir());
                                }
                            }).setNegativeButton("取消", null).show();
                    break;

                // 给我们评分
                case 3:
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // startActivity would throw ActivityNotFoundException if no installed app
                    // handles market URIs, so the rating step is skipped silently when the query
                    // finds none.
                    if (getPackageManager().queryIntentActivities(marketIntent, 0).size() > 0) {
                        startActivity(marketIntent);
                    }
                    break;

                // 意见反馈
                case 4:

                    FeedbackAgent feedbackAgent = new FeedbackAgent(MainActivity.this);
                    feedbackAgent.startFeedbackActivity();
                    break;

                // 关于我们
                case 5:
                    Intent aboutIntent = new Intent(MainActivity.this, AboutUsActivity.class);
                    startActivity(aboutIntent);
                    break;
            }
            // Highlight the selected item and close the drawer
            drawerList.setItemChecked(position, true);
            drawerLayout.closeDrawer(drawerList);
        }
    }

    /**
     * Static, so one value is shared by all instances in the process and survives activity
     * recreation. Starting at 0 means the first press always shows the toast.
     */
    private static long lastBackPressTime = 0;

    /**
     * 两次退出
     */
    @Override
    public void onBackPressed() {
        // Example: a press at t=10000 shows the toast and stores 10000; a press at 11500 passes
        // because 12000 > 11500 and exits; a press at 12500 would fail, toast again and store
        // 12500. The timestamp is updated after either branch.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "再次点击退出.", Toast.LENGTH_SHORT).show();
        }
        lastBackPressTime = System.currentTimeMillis();
    }

}
