/*
 * Drives social sharing through ShareSDK: showSharePopup opens one share popup, and share closes
 * it, builds Platform.ShareParams for one of three operation types and passes them to
 * shareWithPlatform. The platform listener turns each outcome into a Message whose arg1 is 1, 2 or
 * 3, and shareHandlerCallback shows a matching toast. The static context field is shared state:
 * share stores its argument there before anything else, and both the QZone site URL and the toasts
 * read it, so toasts use the context of the latest share call.
 */
package com.calnolor.cnlive3.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.ui.widget.SharePopupWindow;

import java.util.HashMap;

public class ShareSdkUtil {
    /**
     * Written only by share and read by the QZone branches and the callback, so it holds the
     * context of the most recent share call and stays null until the first one.
     */
    static Context context;
    /**
     * At most one popup is kept here; both showSharePopup and share dismiss it before going on.
     */
    private static SharePopupWindow sharePopupWindow;
    public static void showSharePopup(Activity activity,String targetUrl, String title, String description, String iconUrl) {
        // A null activity does nothing, leaving any existing popup open.
        if (activity != null) {
            if (ShareSdkUtil.sharePopupWindow != null) {
                // Closing the old popup first keeps two popups from stacking; the new one is
                // anchored to the activity's R.id.container view.
                sharePopupWindow.dismiss();
            }
            sharePopupWindow = new SharePopupWindow(activity.findViewById(R.id.container), activity, targetUrl, title, description, iconUrl);
        }
    }

    /**
     * oprType picks the content kind: 1 sends an image URL with share type 6, 2 a local image, 3 a
     * web page; any other value only closes the popup and initializes the SDK. platformToShare
     * must be non-null because it is compared with equals, and the context must be an Activity
     * because onComplete casts it.
     */
    public static void share(Context _context, String platformToShare,
                             int oprType, String t, String c, String i, String targetUrl) {
        context = _context;
        String title = t;
        String content = c;
        String imagePath = i;
        String titleUrl = targetUrl;
        if (sharePopupWindow != null) {
            sharePopupWindow.dismiss();
        }

        // Initialization runs on every call, before ShareSDK.getPlatform is reached in
        // shareWithPlatform.
        ShareSDK.initSDK(_context,"YOUR_SHARESDK_APP_KEY");
        if(oprType == 1){
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(6);
            sp.setTitle(title);
            sp.setImageUrl(imagePath);
            // Weibo gets everything in its text: title "A", content "B" and URL "U" give "《A》BU";
            // the other platforms get the URL in a separate field.
            if (platformToShare.equals(SinaWeibo.NAME)) {
                sp.setText("《"+title+"》"+ content + titleUrl);
            } else if (platformToShare.equals(Wechat.NAME)) {
                sp.setUrl(titleUrl);
            }else if (platformToShare.equals(WechatMoments.NAME)) {
                sp.setUrl(titleUrl);
            }else if (platformToShare.equals(QZone.NAME)) {
                sp.setTitleUrl(titleUrl);
                sp.setText(content);
                sp.setSite("示例站点");
                sp.setSiteUrl(context.getString(R.string.share_program_download_targetUrl));
            }

            // A platform name matching none of the four branches is still passed on, with only
            // share type, title and image set.
            shareWithPlatform(_context,platformToShare, sp);
        }else if(oprType == 2){
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_IMAGE);
            sp.setTitle(title);
            // Unlike type 1, the image is a local file path rather than a URL, and Weibo's text
            // has no brackets around the title.
            sp.setImagePath(imagePath);
            if (platformToShare.equals(SinaWeibo.NAME)) {
                sp.setText(title+ content + titleUrl);
            }else if (platformToShare.equals(Wechat.NAME)) {
                sp.setUrl(titleUrl);
            }else if (platformToShare.equals(WechatMoments.NAME)) {
                sp.setUrl(titleUrl);
            }else if (platformToShare.equals(QZone.NAME)) {
                sp.setTitleUrl(titleUrl);
                sp.setText(content);
                sp.setSite("示例站点");
                sp.setSiteUrl(context.getString(R.string.share_program_download_targetUrl));
            }
            shareWithPlatform(_context,platformToShare, sp);
        }else if(oprType == 3){
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitleUrl(titleUrl);
            sp.setImagePath(imagePath);
            if (platformToShare.equals(SinaWeibo.NAME)) {

                sp.setTitle(title);
                sp.setText(content + titleUrl);

            }else if (platformToShare.equals(Wechat.NAME)) {
                sp.setUrl(titleUrl);

                sp.setTitle(title);
                sp.setText(content);

            }else if (platformToShare.equals(WechatMoments.NAME)) {
                sp.setUrl(titleUrl);

                // Moments receives the content string as both title and text; the title argument
                // is not used in this branch.
                sp.setTitle(content);
                sp.setText(content);

            }else if (platformToShare.equals(QZone.NAME)) {

                sp.setTitle(title);
                sp.setText(content);
                sp.setSite("示例站点");
                sp.setSiteUrl(context.getString(R.string.share_program_download_targetUrl));
            }
            shareWithPlatform(_context,platformToShare, sp);
        }


    }

    /**
     * The listener is set before share is called so every outcome, success, error or cancel,
     * reaches shareHandlerCallback with the SDK action code in arg2.
     */
    private static void shareWithPlatform(final Context context,String platformToShare, Platform.ShareParams sp) {
        Platform targetPlatform = ShareSDK.getPlatform(platformToShare);
        targetPlatform.setPlatformActionListener(new PlatformActionListener() {

            public void onError(Platform platform, int action, Throwable throwable) {
                throwable.printStackTrace();

                // msg.arg1 encodes the outcome: 1 complete, 2 error, 3 cancel, matching the switch in
                // shareHandlerCallback. msg.arg2 carries the SDK action code.
                Message msg = new Message();
                msg.what = 4;
                msg.arg1 = 2;
                msg.arg2 = action;
                msg.obj = throwable;
                UIHandler.sendMessage(msg, shareHandlerCallback);
            }

            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {

                Message msg = new Message();
                msg.what = 4;
                msg.arg1 = 1;
                msg.arg2 = action;
                msg.obj = platform;
                UIHandler.sendMessage(msg, shareHandlerCallback);

                // 上报分享成功的平台
                Activity act = (Activity) context;
                // Success is reported with code "1304" and a per-platform tag; platforms outside
                // the four known names send no report.
                String platformName = platform.getName();
                if (platformName.equals(SinaWeibo.NAME)) {
                    HttpRequest.sendAppProbe(act, "1304", "sinaweibo");
                } else if (platformName.equals(Wechat.NAME)) {
                    HttpRequest.sendAppProbe(act, "1304", "weixin");
                }else if (platformName.equals(WechatMoments.NAME)) {
                    HttpRequest.sendAppProbe(act, "1304", "moments");
                }else if (platformName.equals(QZone.NAME)) {
                    HttpRequest.sendAppProbe(act, "1304", "qzone");
                }
            }

            public void onCancel(Platform platform, int action) {
                Message msg = new Message();
                msg.what = 4;
                msg.arg1 = 3;
                msg.arg2 = action;
                msg.obj = platform;
                UIHandler.sendMessage(msg, shareHandlerCallback);
            }
        });

        targetPlatform.share(sp);
    }

    /**
     * Only arg1 is read, not what; any arg1 other than 1, 2 or 3 shows nothing. Returning false
     * lets the handler's own handleMessage run as well.
     */
    static Handler.Callback shareHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1: {// 成功
                    Toast.makeText(context,
                            context.getString(R.string.toast_msg_share_success),
                            Toast.LENGTH_LONG).show();
                }
                break;
                case 2: {// 失败
                    Toast.makeText(context,
                            context.getString(R.string.toast_msg_share_fail),
                            Toast.LENGTH_LONG).show();
                }
                break;
                case 3: {// 取消
                    Toast.makeText(context,
                            context.getString(R.string.toast_msg_share_cancel),
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
            return false;
        }
    };

}
