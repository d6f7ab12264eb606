/*
 * Full-screen screen without an action bar that shows one live item. It reads docId, mediaId,
 * title and roomId from intent extras and passes them to a LiveDetailFragment, which it adds only
 * on a fresh start.
 */
package com.calnolor.cnlive3.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Window;
import android.view.WindowManager;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.ui.fragment.LiveDetailFragment;

/**
 * 最简单播放页
 */
public class SimplePlayerActivity extends BackBaseActivity {

    private String docId;
    private String mediaId;
    private String title;
    /**
     * The "" default stays only when there is no "id" extra; with "id" present but no "roomId"
     * extra, getStringExtra replaces it with null.
     */
    private String roomId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //全屏显示
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        //ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        setContentView(R.layout.activity_back_base);

        /** 获取数据 */
        if (getIntent().hasExtra("id")) {
            docId = getIntent().getStringExtra("id");
            mediaId = getIntent().getStringExtra("mediaId");
            title = getIntent().getStringExtra("title");
            roomId = getIntent().getStringExtra("roomId");
        }
        // Created even without an "id" extra, in which case docId, mediaId and title are null. A
        // recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            LiveDetailFragment fragment = LiveDetailFragment.newInstance(docId, mediaId, title, roomId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
