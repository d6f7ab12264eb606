/*
 * Builds the popup from view_share_popup and shows it at the bottom of the anchor's window as soon
 * as it is constructed.
 */
package com.calnolor.cnlive3.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.util.ShareSdkUtil;

/**
 * Popup at the bottom of the screen offering the four platforms; a tap shares the program there.
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(View anchor, final Activity activity, final String targetUrl, final String title,
                            final String description, final String iconUrl) {
        // The last argument makes the popup focusable, so it takes input while open.
        super(activity.getLayoutInflater().inflate(R.layout.view_share_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A tap outside the popup closes it.
        setOutsideTouchable(true);
        int[] ids = {R.id.share_weibo, R.id.share_wechat, R.id.share_moments, R.id.share_qzone};
        // Parallel to ids: entry i of one goes with entry i of the other.
        final String[] platforms = {SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME, QZone.NAME};
        for (int i = 0; i < ids.length; i++) {
            // Copied into a final local for each button, so each listener keeps its own platform.
            final String platform = platforms[i];
            getContentView().findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button passes the same title, text, image and link; only the platform
                    // differs.
                    ShareSdkUtil.share(activity, platform, 1, title, description, iconUrl, targetUrl);
                }
            });
        }
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
